/*
 * Builds the image-include parameters for an Icon that a subclass supplies, so that HTMLImage.eval
 * can write the image. getParameters asks getIcon first. When the tag gives no alt text or title,
 * it uses the icon's own values. It looks up a dialog title and an alternative icon only when
 * image dialog attributes are requested.
 */
package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.view.IncludeManager;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Common code for image tags that render an {@link Icon} supplied by a subclass.
 */
public abstract class AbstractHTMLIconImage extends HTMLImage {

    public AbstractHTMLIconImage(Configuration config) {
        super(config);
    }

    @Override
    protected final IncludeManager.ImageParameters getParameters(Scope scope) {
        // Check if we have an Icon.
        final Icon icon = getIcon(scope);
        // A missing icon gives null parameters. HTMLImage.eval then logs a warning and writes
        // nothing.
        if (icon == null) {
            return null;
        }

        final boolean includeImageDialogAttributes = includeImageDialogAttributes(scope);
        // When dialog attributes are off, both the dialog title and the alternative icon stay null
        // and their hooks are never called.
        final String imageDialogTitle = includeImageDialogAttributes ? getDefaultImageDialogTitle(scope, icon) : null;

        // Generate/return the parameters for using the image.
        return IncludeManager.createImageParametersForIcon(icon, omitDimensions(scope), getPreferredMode(scope),
                ObjectUtils.getIfNull(getAlternateText(scope), icon.getAltText()),
                ObjectUtils.getIfNull(getTitle(scope), icon.getTitle()),
                getOtherAttributes(scope),
                includeImageDialogAttributes,
                imageDialogTitle,
                includeImageDialogAttributes ? getAlternativeIconForImageDialog(scope) : null);
    }

    protected abstract Icon getIcon(Scope scope);

    /**
     * Hook that subclasses may override. By default no dialog title is supplied.
     */
    protected String getDefaultImageDialogTitle(Scope scope, Icon icon) {
        return null;
    }
}
