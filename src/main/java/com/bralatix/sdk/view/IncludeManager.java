/*
 * Writes HTML tags for stylesheets, scripts and images. Named collections and widgets resolve to
 * URLs, and each URL then goes through the per-URL method. In INLINE mode the content is read from
 * a local file under web before any markup is written, and images become data: URLs.
 * ImageParameters carries what includeImage needs; it is built by the two factory methods or
 * wrapped by ForwardingImageParameters. Missing collections, widgets, images or local files throw
 * NotFoundMessageException.
 */
package com.bralatix.sdk.view;

import com.bralatix.sdk.Icon;
import com.bralatix.sdk.NotFoundMessageException;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.util.Dimensions;
import com.bralatix.sdk.util.HtmlUtil;

import core.traction.Engine;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import tsi.config.ConfigurationManager;
import tsi.config.ConfigurationSearchScope;
import tsi.config.GwtWidgetConfig;

/**
 * Writes the markup that includes stylesheets, scripts and images in a page. NORMAL mode links the
 * resource; INLINE mode embeds the content of the file that a local URL names under the configuration's
 * {@code web} folder. Named collections are conf/css/NAME.properties and conf/javascript/NAME.properties,
 * whose {@code urls} lists the URLs in order, comma-separated.
 */
public class IncludeManager {
	/** How a resource is included. */
	public enum Mode {
		NORMAL, INLINE
	}

	/** What an {@code <img>} shows and how. */
	public interface ImageParameters {
		/** The image, or null when there is none. */
		Icon getIcon();

		/**
		 * When true, includeImage writes no width or height, even if the icon knows them.
		 */
		boolean omitDimensions();

		/** The attributes written on the img element, alt and title among them. */
		Map<String, String> getOtherAttributes();

		/** The mode asked for, or null for the default. */
		Mode getPreferredMode();

		/** Null when the image opens no image dialog. */
		String getImageDialogTitle();

		/**
		 * When false, includeImage ignores the dialog title and the alternative icon.
		 */
		boolean includeImageDialogAttributes();

		Icon getAlternativeDialogIcon();
	}

	/** Parameters that pass every call to another's. */
	public abstract static class ForwardingImageParameters implements ImageParameters {
		/**
		 * Called afresh by every method, so a subclass may return a different delegate each time.
		 */
		protected abstract ImageParameters delegate();

		@Override
		public Icon getIcon() {
			return delegate().getIcon();
		}

		@Override
		public boolean omitDimensions() {
			return delegate().omitDimensions();
		}

		@Override
		public Map<String, String> getOtherAttributes() {
			return delegate().getOtherAttributes();
		}

		@Override
		public Mode getPreferredMode() {
			return delegate().getPreferredMode();
		}

		@Override
		public String getImageDialogTitle() {
			return delegate().getImageDialogTitle();
		}

		@Override
		public boolean includeImageDialogAttributes() {
			return delegate().includeImageDialogAttributes();
		}

		@Override
		public Icon getAlternativeDialogIcon() {
			return delegate().getAlternativeDialogIcon();
		}

		@Override
		public String toString() {
			return delegate().toString();
		}
	}

	/** Parameters held in fields, the image found through a function of its URL. */
	public abstract static class AbstractSimpleImageParameters implements ImageParameters {
		private final String url;
		private final Function<String, Icon> iconSupplier;
		private final boolean omitDimensions;
		private final Mode mode;
		private final Map<String, String> attributes;
		private final boolean dialog;
		private final String dialogTitle;
		private final Icon dialogIcon;

		/**
		 * The attributes map is stored as given, and getOtherAttributes returns that same map.
		 */
		AbstractSimpleImageParameters(String url, Function<String, Icon> iconSupplier, boolean omitDimensions, Mode mode, Map<String, String> attributes,
				boolean dialog, String dialogTitle, Icon dialogIcon) {
			this.url = url;
			this.iconSupplier = iconSupplier;
			this.omitDimensions = omitDimensions;
			this.mode = mode;
			this.attributes = attributes;
			this.dialog = dialog;
			this.dialogTitle = dialogTitle;
			this.dialogIcon = dialogIcon;
		}

		/** alt and title (where not null) followed by the other attributes. */
		public static Map<String, String> createAttributes(String alt, String title, Map<String, String> other) {
			// Insertion order makes alt and title print first. A key in other that repeats alt or
			// title replaces its value but keeps its place at the front.
			Map<String, String> attrs = new LinkedHashMap<>();
			if (alt != null) {
				attrs.put("alt", alt);
			}
			if (title != null) {
				attrs.put("title", title);
			}
			if (other != null) {
				attrs.putAll(other);
			}
			return attrs;
		}

		@Override
		public Icon getIcon() {
			// The supplier runs on every call, so the icon is looked up anew each time.
			return this.iconSupplier.apply(this.url);
		}

		@Override
		public boolean omitDimensions() {
			return this.omitDimensions;
		}

		@Override
		public Map<String, String> getOtherAttributes() {
			return this.attributes;
		}

		@Override
		public Mode getPreferredMode() {
			return this.mode;
		}

		@Override
		public String getImageDialogTitle() {
			return this.dialogTitle;
		}

		@Override
		public boolean includeImageDialogAttributes() {
			return this.dialog;
		}

		@Override
		public Icon getAlternativeDialogIcon() {
			return this.dialogIcon;
		}

		@Override
		public String toString() {
			return "url=" + this.url + " " + this.attributes;
		}
	}

	private static final class SimpleImageParameters extends AbstractSimpleImageParameters {
		SimpleImageParameters(String url, Function<String, Icon> iconSupplier, boolean omitDimensions, Mode mode, Map<String, String> attributes,
				boolean dialog, String dialogTitle, Icon dialogIcon) {
			super(url, iconSupplier, omitDimensions, mode, attributes, dialog, dialogTitle, dialogIcon);
		}
	}

	public static ImageParameters createImageParametersForIcon(Icon icon, boolean omitDimensions, Mode mode, String alt, String title,
			Map<String, String> otherAttributes, boolean includeImageDialogAttributes, String imageDialogTitle, Icon alternativeDialogIcon) {
		// The URL is read from the icon now, and the supplier ignores its argument and returns
		// that same icon.
		return new SimpleImageParameters(icon.getUrl(), url -> icon, omitDimensions, mode, AbstractSimpleImageParameters.createAttributes(alt, title, otherAttributes),
				includeImageDialogAttributes, imageDialogTitle, alternativeDialogIcon);
	}

	public static ImageParameters createImageParametersForUrl(String url, Function<String, Icon> iconSupplier, boolean omitDimensions, Mode mode, String alt,
			String title, Map<String, String> otherAttributes, boolean includeImageDialogAttributes, Icon alternativeDialogIcon) {
		// No dialog title is passed, so an image built here never gets a data-image-dialog-title
		// attribute.
		return new SimpleImageParameters(url, iconSupplier, omitDimensions, mode, AbstractSimpleImageParameters.createAttributes(alt, title, otherAttributes),
				includeImageDialogAttributes, null, alternativeDialogIcon);
	}

	public void includeStylesheetByUrl(PrintWriter out, String url, String media, String title, TractionUrlGenerator urlgen, Map<String, String> attrs, Mode mode) {
		// media and title are put first so they print before the caller's attributes; a caller
		// attribute with the same key replaces their value.
		Map<String, String> all = new LinkedHashMap<>();
		if (media != null) {
			all.put("media", media);
		}
		if (title != null) {
			all.put("title", title);
		}
		all.putAll(attrs);
		if (mode == Mode.INLINE) {
			// The file is read before anything is printed, so a missing file throws without
			// leaving a half-written tag.
			String css = readWebFile(url);
			out.print("<style");
			HtmlUtil.printAttributes(out, all);
			out.print(">" + css + "</style>");
		} else {
			out.print("<link rel=\"stylesheet\" href=\"" + HtmlUtil.getTagAttributeValue(url) + "\"");
			HtmlUtil.printAttributes(out, all);
			out.print(">");
		}
	}

	public void includeStylesheetByName(PrintWriter out, String name, String media, TractionUrlGenerator urlgen, Map<String, String> attrs, Mode mode) {
		// Each URL of the collection becomes its own tag, in the order listed, all with the same
		// media and attributes and no title.
		for (String url : getCollectionUrls("css", name)) {
			includeStylesheetByUrl(out, url, media, null, urlgen, attrs, mode);
		}
	}

	public void includeJavascriptByUrl(PrintWriter out, String url, TractionUrlGenerator urlgen, Map<String, String> attrs, Mode mode) {
		// As with stylesheets, the file is read first, so a failed read leaves no open script tag.
		String script = mode == Mode.INLINE ? readWebFile(url) : "";
		out.print("<script");
		// An inlined script has no src because its content sits between the tags; a linked script
		// is an empty element with src.
		if (mode != Mode.INLINE) {
			out.print(" src=\"" + HtmlUtil.getTagAttributeValue(url) + "\"");
		}
		HtmlUtil.printAttributes(out, attrs);
		out.print(">" + script + "</script>");
	}

	public void includeJavascriptByName(PrintWriter out, String name, TractionUrlGenerator urlgen, Map<String, String> attrs, Mode mode) {
		for (String url : getCollectionUrls("javascript", name)) {
			includeJavascriptByUrl(out, url, urlgen, attrs, mode);
		}
	}

	/** The script of the GWT widget of that name. */
	public void includeJavascriptByWidgetName(PrintWriter out, String name, TractionUrlGenerator urlgen, Map<String, String> attrs, Mode mode) {
		GwtWidgetConfig widget = ConfigurationManager.getGwtFactory().getWidget(name);
		// Both a missing widget and a widget with no script URL throw.
		if (widget == null || widget.getJavascriptUrl() == null) {
			throw new NotFoundMessageException("No javascript for the widget " + name);
		}
		includeJavascriptByUrl(out, widget.getJavascriptUrl(), urlgen, attrs, mode);
	}

	/** An img element; INLINE mode puts the image's content in a data: URL. */
	public void includeImage(PrintWriter out, ImageParameters params, TractionUrlGenerator urlgen) {
		Icon icon = params.getIcon();
		// Checked before any output, so an image with no icon or no URL writes nothing and throws.
		if (icon == null || icon.getUrl() == null) {
			throw new NotFoundMessageException("No image for " + params);
		}
		String src = icon.getUrl();
		if (params.getPreferredMode() == Mode.INLINE) {
			// The MIME type is guessed from the file name: "/img/logo.png" gives
			// "data:image/png;base64," followed by the file's bytes, encoded.
			src = "data:" + URLConnection.guessContentTypeFromName(src) + ";base64," + Base64.getEncoder().encodeToString(readWebBytes(src));
		}
		out.print("<img src=\"" + HtmlUtil.getTagAttributeValue(src) + "\"");
		Dimensions<Integer> size = icon.getDimensions();
		// Only positive sizes are written, so a zero or negative width or height is left out.
		if (!params.omitDimensions() && size != null) {
			if (size.getWidth() > 0) {
				out.print(" width=\"" + size.getWidth() + "\"");
			}
			if (size.getHeight() > 0) {
				out.print(" height=\"" + size.getHeight() + "\"");
			}
		}
		// The caller's attributes follow src and size, and the dialog attributes come last.
		HtmlUtil.printAttributes(out, params.getOtherAttributes());
		if (params.includeImageDialogAttributes()) {
			Icon big = params.getAlternativeDialogIcon();
			out.print(" data-image-dialog=\"true\"");
			if (params.getImageDialogTitle() != null) {
				out.print(" data-image-dialog-title=\"" + HtmlUtil.getTagAttributeValue(params.getImageDialogTitle()) + "\"");
			}
			// The dialog source uses the alternative icon's URL as is; it is not inlined, even in
			// INLINE mode.
			if (big != null) {
				out.print(" data-image-dialog-src=\"" + HtmlUtil.getTagAttributeValue(big.getUrl()) + "\"");
			}
		}
		out.print(">");
	}

	private static List<String> getCollectionUrls(String folder, String name) {
		// The name goes straight into the path: folder css and name main give css/main.properties
		// with the platform separator, looked for in the PLUGINS_HOME_AND_ROOT scope.
		File f = Engine.config.findFile(folder + File.separator + name + ".properties", ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT);
		if (f == null) {
			throw new NotFoundMessageException("No " + folder + " collection named " + name);
		}
		Properties p = Engine.config.loadSpecificProperties(f);
		List<String> urls = new ArrayList<>();
		// A file without a urls property passes the empty string.
		NativeTypeConversion.stringToList(p.getProperty("urls", ""), urls);
		return urls;
	}

	private static String readWebFile(String url) {
		// The file is decoded as UTF-8, whatever its actual charset.
		return new String(readWebBytes(url), StandardCharsets.UTF_8);
	}

	private static byte[] readWebBytes(String url) {
		// A URL containing "://" is treated as remote and never looked up, so it throws below.
		// Otherwise leading slashes and everything from the first ? or # are dropped, so
		// "/js/app.js?v=3" is looked for as web/js/app.js.
		File f = url.contains("://") ? null : Engine.config.findFile("web" + File.separator + url.replaceFirst("^/+", "").replaceFirst("[?#].*", ""),
				ConfigurationSearchScope.PLUGINS_HOME_AND_ROOT);
		if (f == null) {
			throw new NotFoundMessageException("No local file for " + url);
		}
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			// Read failures are rethrown unchecked, so the markup-printing callers need no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}
}
