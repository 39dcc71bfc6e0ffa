package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;

import org.apache.log4j.Logger;

/**
 * Служебная реализация информации о точке взаимодействия, используемая при
 * старте.
 */
final class StartupCommunicationPointInfo
    implements CommunicationPointInfo {
  private final String typeName;
  /**
   * Префикс имени журнала.
   */
  private static final String prefix =
      "";
  
  /**
   * Создает и инициализирует служебную реализацию информации о точке
   * взаимодействия.
   * 
   * @param typeName
   *          тип шлюза
   */
  StartupCommunicationPointInfo(
          final String typeName) {
    this.typeName =
        typeName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo#getId()
   */
  @Override
  public int getId() {
    return 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo#getName()
   */
  @Override
  public String getName() {
    return typeName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo#getLogger()
   */
  @Override
  public Logger getLogger() {
    return Logger.getLogger(prefix + typeName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo
   * #getLogger(java.lang.String)
   */
  @Override
  public Logger getLogger(
          String peerName) {
    return Logger.getLogger(prefix + typeName + "" + peerName);
  }
}
