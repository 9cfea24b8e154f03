package tsi.config;

import com.bralatix.sdk.file.TempFile;
import com.bralatix.sdk.util.JavaFileUtil;
import com.bralatix.sdk.util.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Normal properties files format. Files in a configuration folder whose names match the folder's extension are
 * loaded as properties, together with special metadata properties.
 *
 */
public class PropertiesFileFormat extends AbstractFormat {

    /**
     * @return new instance
     */
    public static PropertiesFileFormat createInstance() {
        return new PropertiesFileFormat();
    }

    private PropertiesFileFormat() {}

    @Override
    void loadProperties(PluginFolder plugin, ConfigurationFolder folder,
                        Map<ConfigurationFile, LoadedProperties> map) {
        startTiming();
        Path root = plugin.getPath();
        Path path = root.resolve(folder.getPath());
        try {
            // A missing folder loads nothing and leaves the map unchanged.
            if (Files.exists(path)) {
                // Files.list keeps a directory handle open until the stream is closed, so the
                // filtered stream must stay inside try-with-resources. Only file names matching
                // the folder's extension are loaded.
                try (Stream<Path> files = Files.list(path).filter(file -> isExtension(folder, file))) {
                    files.forEach(file -> loadSingleProperties(plugin, folder, file, map));
                }
            }
        } catch (IOException e) {
            // A listing failure is reported rather than thrown, so stopTiming below still runs and
            // no file from this folder is loaded.
            report(path, e);
        }
        stopTiming();
    }

    private boolean isExtension(ConfigurationFolder folder, Path file) {
        return folder.getExtension().matches(file.getFileName().toString());
    }

    private void loadSingleProperties(PluginFolder plugin, ConfigurationFolder folder, Path file,
                                      Map<ConfigurationFile, LoadedProperties> map) {
        // A file whose extension is not in properties format is not read; its Properties hold only
        // the special metadata properties.
        Properties p = newProperties(plugin, file, ConfigurationFile.Extension.get(file.toString()).isPropertiesFormat());
        String name = name(file);
        ConfigurationFile configfile = folder.getFile(name);
        // The key comes from the file name without its extension, and put replaces any entry
        // already stored under that ConfigurationFile.
        map.put(configfile, new NormalLoadedProperties(folder, name, p));
    }

    private String name(Path file) {
        return JavaFileUtil.stripExtension(file.getFileName().toString());
    }


    /**
     * Read or re-read from a .properties file.
     * Make expanded, special properties for the sake of interpolation within a parsed value.
     *
     * @param plugin - the plugin folder.
     * @param file - the properties file
     */
    public Properties newProperties(PluginFolder plugin, Path file) {
        return newProperties(plugin, file, true);
    }

    /**
     * Read or re-read from a .properties file.
     * Make expanded, special properties for the sake of interpolation within a parsed value.
     *
     * @param plugin - the plugin folder.
     * @param file - the properties file
     * @param loadProperties - true iff the file will be read. False iff properties only come from special properties.
     */
    public Properties newProperties(PluginFolder plugin, Path file, boolean loadProperties) {
        Properties p = new Properties();
        if (loadProperties) {
            try {
                // Any read failure is reported, not thrown; the metadata properties are still
                // added and a Properties object is always returned.
                PropertiesUtil.loadPropertiesUtf8AllowError(p, file.toFile());
            } catch (Exception e) {
                report(file, e);
            }
        }

        // Add special metadata properties.
        SpecialConfigurationProperty.addNormalMetaDataProperties(plugin, file, p);

        return p;
    }

    public Properties newDraftProperties(TempFile tempFile) throws IOException {

        Properties p = new Properties();

        // This path only feeds the metadata properties, and they are added with a null plugin
        // folder. The content comes from the reader.
        Path file = new File(tempFile.getTempFilePath()).toPath();

        // The reader is closed by the try, and an IOException from opening or reading propagates,
        // unlike in newProperties.
        try (Reader reader = tempFile.getReader(StandardCharsets.UTF_8)) {

            PropertiesUtil.loadPropertiesAllowError(p, reader);

        }

        // Add special metadata properties.
        SpecialConfigurationProperty.addNormalMetaDataProperties(null, file, p);

        return p;

    }

}
