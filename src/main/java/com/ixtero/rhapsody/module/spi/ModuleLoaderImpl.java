/*
 * Keeps the OSGi bundles of this framework in step with the jar files in one modules directory.
 * activate schedules a periodic task that rescans the directory: it installs and starts new jars,
 * updates jars whose modification time is later than the recorded one, and uninstalls bundles
 * whose files are gone. Clients can also write, delete, read, list and back up jars directly. The
 * loadedBundles map is the shared record of what is installed, and every method that changes it is
 * synchronized on this instance. Both services must be set before activate runs, and
 * modulesDirectory must be set before any file is resolved.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.initialisation.InitialisationService;
import com.ixtero.rhapsody.module.ModuleLoader;
import com.ixtero.rhapsody.taskscheduler.Cancellable;
import com.ixtero.rhapsody.taskscheduler.Task;
import com.ixtero.rhapsody.taskscheduler.TaskSchedulerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.service.component.ComponentContext;

/**
 * Загрузчик модулей.
 */
public class ModuleLoaderImpl
    implements ModuleLoader {
  /**
   * Журнал.
   */
  private static final Logger LOG = Logger.getLogger(ModuleLoaderImpl.class);
  /**
   * Имя переменной конфигурации обейкта <code>File</code>.
   */
  private static final String MODULE_SERVICE_DIRECTORY =
      "ModuleServiceDirectory";
  /**
   * Папка модулей по умолчанию.
   */
  private static final String DEFAULT_MODULE_SERVICE_DIRECTORY =
      "modules";
  /**
   * {@link java.io.FilenameFilter Фильтр} для выбора из списка файлов
   * в папке необходимых.
   */
  private static final FilenameFilter JAR_FILTER =
      new FilenameFilter() {
        /**
         * Суффикс имени файла.
         */
        private static final String suffix =
            ".jar";
        /*
         * (non-Javadoc)
         *
         * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
         */
        @Override
        public boolean accept(
                final File file,
                final String name) {
          // Matching is on the name suffix only and is case-sensitive, so a name ending in ".JAR"
          // is skipped, while a directory whose name ends in ".jar" is accepted.
          return name.endsWith(suffix);
        }
      };
  
  /**
   * Структура данных для хранения данных о загруженном шлюзе.
   */
  private static class LoadedJar {
    /**
     * Шлюз.
     */
    Bundle bundle;
    /**
     * Время последней модификации файла.
     */
    long timestamp;

    /**
     * Создает и инициализирует данные о загруженном шлюзе.
     * 
     * @param bundle
     *          шлюз
     * @param timestamp
     *          время последней модификации файла
     */
    public LoadedJar(
            final Bundle bundle,
            final long timestamp) {
      // timestamp holds the file's modification time when the bundle was installed or last
      // updated, and checkModules compares it with the file's current time.
      super();
      this.bundle = bundle;
      this.timestamp = timestamp;
    }
  }
  
  /**
   * Контроллер периодической проверки наличия новых или обновленных файлов
   * шлюзов.
   */
  private final class CheckModulesTask
      implements Task {
    /**
     * Имя задачи.
     */
    private static final String name =
        "";

    /**
     * Создает и инициализирует контроллер периодической проверки наличия новых
     * или обновленных файлов шлюзов.
     */
    CheckModulesTask() {
      super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixtero.rhapsody.taskscheduler.Task#getName()
     */
    @Override
    public String getName() {
      return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      // checkModules is synchronized, so a scheduled scan never overlaps addModuleJar,
      // removeModuleJar or listModules.
      checkModules();
    }
  }

  /**
   * Список загруженных шлюзов. ключ - файл шлюза, значение - загруженный шлюз.
   */
  private final Map<File, LoadedJar> loadedBundles =
      new HashMap<File, LoadedJar>();
  /**
   * Служба планировщика.
   */
  private TaskSchedulerService taskSchedulerService =
      null;
  /**
   * Контекст компоновщика.
   */
  private BundleContext bundleContext =
      null;
  /**
   * Папка в которой хранятся файлы шлюзов.
   */
  private File modulesDirectory =
      null;
  /**
   * Таск который периодически проверяет наличие новых или обновленных файлов.
   */
  private Cancellable scheduledCheckModulesTask =
      null;

  /**
   * Производит активацию компонента.
   * 
   * @param componentContext
   *          контекст компоновщика
   */
  protected void activate(
          final ComponentContext componentContext) {
    // This uses taskSchedulerService, so setTaskSchedulerService must already have run. The
    // returned Cancellable is kept so that deactivate can stop the scans.
    this.bundleContext =
        componentContext.getBundleContext();
    this.scheduledCheckModulesTask =
        taskSchedulerService.createPeriodicTask(
            new CheckModulesTask(),
            TimeUnit.SECONDS,
            60L);
  }

  /**
   * Производит деактивацию компонента.
   * 
   * @param componentContext
   *          контекст компоновщика
   */
  protected void deactivate(
          final ComponentContext componentContext) {
    // Only the periodic scan is cancelled. Bundles recorded in loadedBundles stay installed.
    this.scheduledCheckModulesTask.cancel();
    this.scheduledCheckModulesTask =
        null;
  }

  /**
   * Устанавливается служба инициализации.
   * 
   * @param initialisationService
   *          служба инициализации
   */
  protected void setInitialisationService(
          final InitialisationService initialisationService) {
    // The directory comes from the initialisation service under the MODULE_SERVICE_DIRECTORY key,
    // with "modules" as the fallback name.
    this.modulesDirectory =
        initialisationService.getDirectory(
            MODULE_SERVICE_DIRECTORY,
            DEFAULT_MODULE_SERVICE_DIRECTORY);
  }

  /**
   * Устанавливается служба планировщика.
   * 
   * @param taskSchedulerService
   *          служба планировщика
   */
  protected void setTaskSchedulerService(
          final TaskSchedulerService taskSchedulerService) {
    this.taskSchedulerService =
        taskSchedulerService;
  }

  /**
   * Отключить службу инициализации.
   * 
   */
  protected void unsetInitialisationService(
          final InitialisationService initialisationService) {
    // After this, moduleFile and checkModules need a new initialisation service before they can
    // resolve any file.
    this.modulesDirectory =
        null;
  }

  /**
   * Отключить службу планировщика.
   * 
   */
  protected void unsetTaskSchedulerService(
          final TaskSchedulerService taskSchedulerService) {
    this.taskSchedulerService =
        null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ixtero.rhapsody.module.ModuleLoader#addModuleJar(java.lang.String,
   * byte[])
   */
  @Override
  public synchronized void addModuleJar(
          final String fileName,
          final byte[] content)
      throws IOException {
    // moduleFile rejects names that resolve outside the modules directory before anything is
    // written.
    final File file =
        moduleFile(fileName);
    try {
      // FileOutputStream replaces any existing file of the same name.
      final FileOutputStream writer =
          new FileOutputStream(file);
      try {
        writer.write(content);
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      LOG.error(
          ""
              + file.getPath()
              + "",
          e);
      // The original exception goes to the log only. The caller gets a new IOException without the
      // cause attached.
      throw new IOException(
          ""
              + file.getPath()
              + "");
    }
    try {
      // If this file is already in loadedBundles, installBundle updates the running bundle instead
      // of installing a second one.
      installBundle(file);
    } catch (BundleException e) {
      LOG.error(
          ""
              + file.getPath()
              + "",
          e);
      // The written jar stays on disk after a failed install, and it is not in loadedBundles, so
      // the next scan tries to install it again.
      throw new IOException(
          ""
              + file.getPath()
              + "");
    } catch (MalformedURLException e) {
      LOG.error(
          ""
              + file.getPath()
              + "",
          e);
      throw new IOException(
          ""
              + file.getPath()
              + "");
    } catch (FileNotFoundException e) {
      LOG.error(
          ""
              + file.getPath()
              + "",
          e);
      throw new IOException(
          ""
              + file.getPath()
              + "");
    } catch (IllegalArgumentException e) {
      LOG.error(
          ""
              + file.getPath()
              + "",
          e);
      throw new IOException(
          ""
              + file.getPath()
              + "");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ixtero.rhapsody.module.ModuleLoader#removeModuleJar(java.lang.String
   * )
   */
  @Override
  public synchronized void removeModuleJar(
          final String fileName)
      throws IOException {
    final File file =
        moduleFile(fileName);
    // A missing file fails the call before any bundle is touched.
    if (!file.exists()) {
      LOG.warn(
          ""
              + file.getPath()
              + "");
      throw new IOException(
          ""
              + file.getPath()
              + "");
    }
    try {
      // The bundle is stopped and uninstalled before its file is deleted. A file with no
      // loadedBundles entry passes through uninstallBundle unchanged and is simply deleted.
      uninstallBundle(file);
    } catch (BundleException e) {
      LOG.warn(
          ""
              + file.getPath()
              + "",
          e);
      throw new IOException(
          ""
              + file.getPath()
              + "");
    }
    // At this point the bundle is already uninstalled. If the delete fails, the file remains and
    // is missing from loadedBundles, so the next scan installs it again.
    if (!file.delete()) {
      LOG.warn(
          ""
              + file.getPath()
              + "");
      throw new IOException(
          ""
              + file.getPath()
              + "");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ixtero.rhapsody.module.ModuleLoader#getModuleJar(java.lang.String)
   */
  @Override
  public byte[] getModuleJar(
          final String fileName)
      throws IOException {
    // The whole file is read into one array. Its length is cast to int, so the file must fit
    // within an int-sized array.
    final RandomAccessFile reader =
        new RandomAccessFile(
            moduleFile(fileName),
            "r");
    try {
      final byte result[] = new byte[(int) reader.length()];
      reader.readFully(result);
      // The result is one byte longer than the file, with 0 at index 0 and the contents after it.
      // For example, a 3-byte file b0 b1 b2 gives [0, b0, b1, b2].
      final byte resultWithUserCode[] = new byte[1 + result.length];
      resultWithUserCode[0] = 0;
      System.arraycopy(
          result,
          0,
          resultWithUserCode,
          1,
          result.length);
      return resultWithUserCode;
    } finally {
      reader.close();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ixtero.rhapsody.module.ModuleLoader#lastModified(java.lang.String)
   */
  @Override
  public long lastModified(
          String fileName) {
    try {
      // File.lastModified returns 0 for a missing file, and a rejected name also gives 0 here, so
      // callers cannot tell the two cases apart.
      return moduleFile(fileName).lastModified();
    } catch (IOException e) {
      return 0L;
    }
  }

  /**
   * Возвращает файл шлюза в папке модулей.
   * 
   * @param fileName
   *          имя файла шлюза
   * @return файл шлюза
   * @throws IOException
   *           если имя указывает за пределы папки модулей
   */
  private File moduleFile(
          final String fileName)
      throws IOException {
    // Both paths are canonical, so ".." segments and symbolic links are resolved before the check.
    // For example, "../x.jar" under /opt/modules becomes /opt/x.jar and is rejected.
    final File file =
        new File(
            modulesDirectory,
            fileName);
    final String basePath =
        modulesDirectory.getCanonicalPath();
    final String filePath =
        file.getCanonicalPath();
    // The separator is added so that a sibling such as /opt/modules2/a.jar does not pass as a
    // prefix match of /opt/modules. An empty name or "." also fails, because it resolves to the
    // directory itself.
    if (!filePath.startsWith(basePath + File.separator)) {
      throw new IOException(
          "Invalid module file name: " + fileName);
    }
    return file;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.ModuleLoader#listModules()
   */
  @Override
  public synchronized Map<String, Long> listModules() {
    // Names are unique because all keys come from the one modules directory. The values are the
    // files' current times, not the recorded timestamps, so a file deleted since its last scan
    // shows 0.
    final Map<String, Long> result =
        new HashMap<String, Long>();
    for (final File file : loadedBundles.keySet()) {
      result.put(
          file.getName(),
          file.lastModified());
    }
    return result;
  }

  /**
   * Проверить наличие новых или обновленных файлов шлюзов.
   */
  private synchronized void checkModules() {
    // jarLoadList is a LinkedList because entries are removed from it while the loaded map is
    // walked. A null listFiles result, such as for a missing directory, leaves it empty, so every
    // loaded bundle is then treated as deleted.
    final List<File> jarLoadList =
        new LinkedList<File>();
    final File[] scannedJars =
        modulesDirectory.listFiles(JAR_FILTER);
    if (scannedJars != null) {
      jarLoadList.addAll(Arrays.asList(scannedJars));
    }
    final List<File> jarUpdateList =
        new ArrayList<File>();
    final List<File> jarDeleteList =
        new ArrayList<File>();
    // For example, with a.jar and b.jar loaded and the directory holding a newer a.jar and c.jar,
    // the lists become load [c.jar], update [a.jar] and delete [b.jar]. Matching depends on
    // File.equals between map keys and listFiles results, both built from modulesDirectory and a
    // file name.
    for (final Map.Entry<File, LoadedJar> entry : loadedBundles.entrySet()) {
      // уже загруженный файл убираем из списка новых,
      // в нем остаются только файлы для загрузки
      if (jarLoadList.remove(entry.getKey())) {
        // обновленный или нет?
        if (entry.getKey().lastModified() > entry.getValue().timestamp) {
          jarUpdateList.add(entry.getKey());
        }
      } else {
        // удаленный
        jarDeleteList.add(entry.getKey());
      }
    }
    // The three lists are filled before any change is made, because installing and uninstalling
    // modify loadedBundles, which the loop above iterates over.
    addJars(jarLoadList);
    updateJars(jarUpdateList);
    deleteJars(jarDeleteList);
  }

  /**
   * Загрузить шлюз.
   * 
   * @param files
   *          список файлов содержащих шлюзы
   */
  private void addJars(
          final List<File> files) {
    // Each failure is logged and the loop carries on. A jar that failed to install stays out of
    // loadedBundles, so every later scan retries it.
    for (final File file : files) {
      try {
        installBundle(file);
      } catch (BundleException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      } catch (MalformedURLException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      } catch (FileNotFoundException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      } catch (IllegalArgumentException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      }
    }
  }

  /**
   * Удалить шлюз.
   * 
   * @param files
   *          список файлов содержащих шлюзы
   */
  private void deleteJars(
          final List<File> files) {
    // If stop or uninstall throws, the map entry is kept, so the bundle is tried again on the next
    // scan.
    for (final File file : files) {
      try {
        uninstallBundle(file);
      } catch (BundleException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      }
    }
  }

  /**
   * Обновить шлюз.
   * 
   * @param files
   *          список файлов содержащих шлюзы
   */
  private void updateJars(
          final List<File> files) {
    // A failed update leaves the recorded timestamp unchanged, so the same file is picked up again
    // on the next scan.
    for (final File file : files) {
      try {
        updateBundle(file);
      } catch (BundleException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      } catch (FileNotFoundException e) {
        LOG.error(
            ""
                + file.getPath()
                + "",
            e);
      }
    }
  }

  /**
   * Установить шлюз.
   * 
   * @param file
   *          файл шлюза
   * @throws BundleException
   * @throws FileNotFoundException
   * @throws MalformedURLException
   * @throws IllegalArgumentException
   */
  private void installBundle(
          final File file)
      throws MalformedURLException,
          BundleException,
          FileNotFoundException,
          IllegalArgumentException {
    // A file with no entry is installed and started. A known file falls through to updateBundle at
    // the end.
    if (loadedBundles.get(file) == null) {
      final FileInputStream inputStream =
          new FileInputStream(file);
      LOG.debug(
          ""
              + file.getPath()
              + "");
      // The bundle location is the file's URL string, and the content is read from the open
      // stream.
      final Bundle bundle =
          bundleContext.installBundle(
              file.toURL().toExternalForm(),
              inputStream);
      try {
        // If start fails, the bundle is uninstalled so that no installed bundle is left without a
        // loadedBundles entry, and the exception is then rethrown.
        bundle.start();
      } catch (BundleException e) {
        bundle.uninstall();
        throw e;
      }
      try {
        // The timestamp is read after installation, so this file version counts as current in the
        // next scan's comparison.
        loadedBundles.put(
            file,
            new LoadedJar(
                bundle,
                file.lastModified()));
      } finally {
        try {
          inputStream.close();
        } catch (IOException e) {
          // ошибка закрытия потока не важна
        }
      }
      // The return keeps a freshly installed bundle from also going through updateBundle.
      return;
    }
    updateBundle(file);
  }

  /**
   * Обновить шлюз.
   * 
   * @param file
   *          файл шлюза
   * @throws BundleException
   * @throws FileNotFoundException
   */
  private void updateBundle(
          final File file)
      throws BundleException,
          FileNotFoundException {
    final FileInputStream inputStream =
        new FileInputStream(file);
    LOG.debug(
        ""
            + file.getPath()
            + "");
    final LoadedJar loadedJar =
        loadedBundles.get(file);
    // A file with no loadedBundles entry is ignored, so update never installs anything.
    if (loadedJar == null) {
      return;
    }
    final Bundle bundle =
        loadedJar.bundle;
    if (bundle != null) {
      // The timestamp is recorded only after update returns. If update throws, the old value stays
      // and the next scan retries.
      bundle.update(inputStream);
      loadedJar.timestamp =
          file.lastModified();
    }
  }

  /**
   * Удалить шлюз.
   * 
   * @param file
   *          файл шлюза
   * @throws BundleException
   */
  private void uninstallBundle(
          final File file)
      throws BundleException {
    LOG.debug(
        ""
            + file.getPath()
            + "");
    final LoadedJar loadedJar =
        loadedBundles.get(file);
    if (loadedJar == null) {
      return;
    }
    final Bundle bundle =
        loadedJar.bundle;
    if (bundle != null) {
      // The entry is removed only after both stop and uninstall succeed, so a failure keeps the
      // bundle recorded for another attempt.
      bundle.stop();
      bundle.uninstall();
      loadedBundles.remove(file);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixtero.rhapsody.module.ModuleLoader#backup(java.io.File)
   */
  @Override
  public void backup(
          final File backupDirectory)
      throws IOException {
    // Backups go into a "modules" subdirectory of backupDirectory, created if it is missing.
    // Subdirectories of the modules directory are skipped. This method is not synchronized with
    // the scan.
    final File modulesBackupDirectory =
        new File(
            backupDirectory,
            "modules");
    modulesBackupDirectory.mkdirs();
    for (final File module : modulesDirectory.listFiles()) {
      if (module.isDirectory()) {
        continue;
      }
      final RandomAccessFile source =
          new RandomAccessFile(
              module,
              "r");
      try {
        final RandomAccessFile destination =
            new RandomAccessFile(
                new File(
                    modulesBackupDirectory,
                    module.getName()),
                "rw");
        try {
          // Truncation first stops stale bytes from an older, longer backup from remaining. For
          // example, over a 10-byte old copy, a 6-byte source would otherwise leave 4 trailing old
          // bytes.
          destination.setLength(0);
          source.getChannel().transferTo(
              0,
              source.length(),
              destination.getChannel());
        } finally {
          destination.close();
        }
      } finally {
        source.close();
      }
    }
  }
}
