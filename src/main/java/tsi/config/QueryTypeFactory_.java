/*
 * Loads query type groups and configured query types from folders under the configuration
 * directory, and lets built-in query types override configured ones of the same name. Loading runs
 * inside a chained bootstrap configuration that answers getQueryTypes with this factory. Both maps
 * are filled once and afterwards only read by name.
 */
package tsi.config;

import com.google.common.annotations.Beta;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.config.QueryTypeFactory;
import com.bralatix.sdk.query.BuiltInQueryType;
import com.bralatix.sdk.query.ConfiguredQueryType;
import com.bralatix.sdk.query.QueryType;
import com.bralatix.sdk.util.log.Debug;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Beta
public final class QueryTypeFactory_ extends AbstractConfiguredElementFactory implements QueryTypeFactory {

    public static final String QUERY_DIR = "query";
    public static final String TYPES_DIR = QUERY_DIR + File.separator + "types";
    public static final String GROUPS_DIR = QUERY_DIR + File.separator + "groups";

    public static final QueryTypeFactory_ createInstance(String configDirectoryPath) {

        return new QueryTypeFactory_(configDirectoryPath);
    }

    private final Map<String, ConfiguredElement> name2group = new HashMap<String, ConfiguredElement>();
    private final Map<String, QueryType> name2queryType = new HashMap<String, QueryType>();

    private QueryTypeFactory_(String configDirectoryPath) {

        super(configDirectoryPath);

        // The chained configuration forwards everything to the current one except getQueryTypes.
        // Try-with-resources closes the returned Resource once loading ends, even if loading
        // throws.
        try (Resource resource = BootstrapConfiguration_.chain(this::getChainedBootstrapConfiguration)) {
            initImpl();
        }
    }

    /**
     * remainder of construction after chaining the bootstrap configuration.
     */
    private final void initImpl() {

        final String groupsDir = this.configDirectoryPath + File.separator + GROUPS_DIR;

        // Groups are loaded before types, into their own map keyed by name.
        initLoader().createConfiguredObjects(groupsDir, ConfigFile.class, ConfigFile.class, this.name2group);

        final String typesDir = this.configDirectoryPath + File.separator + TYPES_DIR;

        initLoader().createConfiguredObjects(typesDir, ConfiguredQueryType.class, ConfiguredQueryType.class,
                this.name2queryType);

        // built-in types replace any configured types of the same name
        for (BuiltInQueryType builtinqt: BuiltInQueryType.values()) {

            final String name = builtinqt.getName();

            // A configured type with a built-in's name is not an error: it is overwritten below
            // and only logged, so getQueryType always returns the built-in for that name.
            final QueryType custom = this.name2queryType.get(name);

            if (custom != null) {
                Debug.logWarning(name + " now associated with " + builtinqt + " but was already associated with " +
                        custom + ".");
            }

            this.name2queryType.put(name, builtinqt);
        }
    }

    @Override
    public final QueryType getQueryType(String name) {

        // Returns null for names that were neither loaded nor built in.
        return this.name2queryType.get(name);
    }

    @Override
    public final ConfiguredElement getQueryTypeGroup(String name) {

        return this.name2group.get(name);
    }

    private final BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current) {

        // This is an anonymous inner class, so the factory it returns is the enclosing instance,
        // which is still being constructed while loading runs.
        return new StaticForwardingBootstrapConfiguration(current) {
            @Override
            public final QueryTypeFactory getQueryTypes() {

                return QueryTypeFactory_.this;
            }
        };
    }
}
