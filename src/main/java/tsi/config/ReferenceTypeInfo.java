package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.props.SimpleProperties;

import tsi.sdk.ReferenceType_;

/**
 * Reference types and their properties are coded in properties files in path misc/referencetypes
 * In addition to the base class properties, the properties of the reference type are encoded as follows:
 *  active=<active text>
 *  passive=<passive text>
 *  eligible_for_comment=true|false
 *
 * Reference types are referenced by name.
 */
public final class ReferenceTypeInfo extends ConfiguredElement {

    public static final String PROP_NAME_ACTIVE = "active";
    public static final String PROP_NAME_PASSIVE = "passive";
    public static final String PROP_NAME_ELIGIBLE_FOR_COMMENT = "eligible_for_comment";

    public ReferenceTypeInfo(Configuration config) {

        super(config);
    }

    public final String getActiveName() {

        // The default passed on is null.
        return getActiveName(null);
    }

    public final String getPassiveName() {

        // The default passed on is null.
        return getPassiveName(null);
    }

    public final String getActiveName(String defval) {

        return SimpleProperties.loadString(getConfiguration(), PROP_NAME_ACTIVE, defval);
    }

    public final String getPassiveName(String defval) {

        return SimpleProperties.loadString(getConfiguration(), PROP_NAME_PASSIVE, defval);
    }

    /**
     * Indicates whether reference of this type should be displayed as comments in UI
     * @return True if the reference is to be displayed as a comment.
     */
    public boolean isEligibleForDisplayingAsComment() {

        // The default is true, so a file without eligible_for_comment counts as eligible.
        return SimpleProperties.loadBoolean(getConfiguration(), PROP_NAME_ELIGIBLE_FOR_COMMENT, true);
    }

    private final class DisplayPropertiesAdapter implements ReferenceType_.DisplayProperties {

        @Override
        public final String getActiveVoiceVerb() {

            return getActiveName();
        }

        @Override
        public final String getPassiveVoiceVerb() {

            return getPassiveName();
        }

        @Override
        public final String getDescription() {

            // The qualified call is required because a plain getDescription() here would call this
            // adapter's own method and recurse.
            return ReferenceTypeInfo.this.getDescription();
        }
    }

    public final ReferenceType_.DisplayProperties asDisplayProperties() {

        // Each call returns a new adapter that reads the live configuration on every call rather
        // than a snapshot.
        return new DisplayPropertiesAdapter();
    }
}
