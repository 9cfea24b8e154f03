package tsi.config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * General ReferenceTypeFactory implementation that reads reference type config files from a path.
 *
 */
public class ReferenceTypeFactory extends AbstractConfiguredElementFactory {

    public static final String REFERENCE_TYPES_DIR = "referencetypes";

    public static final ReferenceTypeFactory createInstance(String configDirectoryPath) {

        return new ReferenceTypeFactory(configDirectoryPath);
    }

    private static final String getReferenceTypesDirectoryPath(String configurationDirectoryPath) {

        // Example: "conf" gives conf/misc/referencetypes, using the platform separator.
        return configurationDirectoryPath + File.separator + "misc" + File.separator + REFERENCE_TYPES_DIR;
    }

    private final Map<String, ReferenceTypeInfo> name2reftype = new HashMap<String, ReferenceTypeInfo>();

    private ReferenceTypeFactory(String configDirectoryPath) {

        super(configDirectoryPath);

        String referenceTypesDirectory = getReferenceTypesDirectoryPath(configDirectoryPath);

        // Entries are keyed by reference type name, which is the verb that the lookups below take.
        initLoader().createConfiguredObjects(referenceTypesDirectory, ReferenceTypeInfo.class, ReferenceTypeInfo.class,
                this.name2reftype);
    }

    public final ReferenceTypeInfo getReferenceTypeInfo(String verb) {

        // Returns null for a verb that is not configured.
        return this.name2reftype.get(verb);
    }

    public final List<ReferenceTypeInfo> getAll() {

        // Each call returns a new list in unspecified HashMap order, so changing it does not
        // affect the factory.
        return new ArrayList<ReferenceTypeInfo>(this.name2reftype.values());
    }

    /**
     * Common wrapper for verb results. If the verb is not in the configuration,
     * then the caller gets it back.
     * @param verb
     * @return the active name, or the verb itself
     */
    public final String getActiveName(String verb) {

        // The verb doubles as the default.
        return getActiveName(verb, verb);
    }

    /**
     * Common wrapper for verb results. If the verb is not in the configuration,
     * then the caller gets the provided default.
     * @param verb
     * @param defval
     * @return the active name, or the default
     */
    public final String getActiveName(String verb, String defval) {

        String ret;

        ReferenceTypeInfo refType = getReferenceTypeInfo(verb);

        if (refType != null) {
            // defval is also passed to the reference type's own lookup, not only used when the
            // verb is unknown.
            ret = refType.getActiveName(defval);
        } else {
            ret = defval;
        }

        return ret;
    }

    /**
     * Common wrapper for verb results. If the verb is not in the configuration,
     * then the caller gets it back.
     * @param verb
     * @return the passive name, or the verb itself
     */
    public final String getPassiveName(String verb) {

        // The verb doubles as the default.
        return getPassiveName(verb, verb);
    }

    /**
     * Common wrapper for verb results. If the verb is not in the configuration,
     * then the caller gets the provided default.
     * @param verb
     * @param defval
     * @return the passive name, or the default
     */
    public final String getPassiveName(String verb, String defval) {

        String ret;
        ReferenceTypeInfo refType = getReferenceTypeInfo(verb);
        if (refType != null) {
            // defval is also passed to the reference type's own lookup.
            ret = refType.getPassiveName(defval);
        } else {
            ret = defval;
        }

        return ret;
    }
}
