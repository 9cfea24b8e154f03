package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.sdl.Scope;

/**
 * This tag generates HTML for the {@link Icon} that is assumed to be available in the
 * {@link Scope}.
 */
public final class HTMLIconImage extends AbstractHTMLIconImage {

    public HTMLIconImage(Configuration config) {
        super(config);
    }

    @Override
    protected final Icon getIcon(Scope scope) {
        final Icon icon = scope.getCurrent(Icon.class);
        // Returning null here also makes HTMLImage.eval log its own missing-parameters warning, so
        // one missing icon produces two warnings.
        if (icon == null) {
            // No icon is available in the scope.
            logMissingObjectWarning(scope, Icon.class);
            return null;
        }

        return icon;
    }
}
