package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.filter.FilterInfo;
import com.ixtero.rhapsody.module.filter.RouteInfo;

import org.apache.log4j.Logger;

/**
 * Служебная реализация информации о фильтре, используемая при старте.
 */
final class StartupFilterInfo
    implements FilterInfo {
  private final String typeName;
  /**
   * Префикс имени журнала.
   */
  private static final String prefix =
      "";
  
  /**
   * Создает и инициализирует служебную реализацию информации о фильтре.
   * 
   * @param typeName
   *          тип фильтра
   */
  StartupFilterInfo(
          final String typeName) {
    this.typeName =
        typeName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.ComponentInfo#getId()
   */
  @Override
  public int getId() {
    return 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.ComponentInfo#getName()
   */
  @Override
  public String getName() {
    return typeName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.ComponentInfo#getLogger()
   */
  @Override
  public Logger getLogger() {
    return Logger.getLogger(prefix + typeName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.ComponentInfo#getLogger(java.lang.String)
   */
  @Override
  public Logger getLogger(
          String peerName) {
    return Logger.getLogger(prefix + typeName + "" + peerName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.filter.FilterInfo#getRoute()
   */
  @Override
  public RouteInfo getRoute() {
    // временный экземпляр не находится ни на одном маршруте
    return null;
  }
}
