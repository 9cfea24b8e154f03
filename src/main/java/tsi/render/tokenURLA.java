package tsi.render;

import com.bralatix.sdk.token.Token;
import com.bralatix.sdk.token.TokenContext;
import com.bralatix.sdk.token.TokenRenderer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import tsi.entry;
import tsi.item;

/** A link ("A" tag) token: a URL, a label and further properties, rendered through a token renderer. */
public abstract class tokenURLA extends ItemToken {
	protected final String url;
	protected final String label;
	protected final boolean istitle;
	protected final Map<String, String> properties;

	protected tokenURLA(String url, String label, boolean istitle, Map<String, String> properties) {
		this.url = url;
		this.label = label;
		this.istitle = istitle;
		this.properties = properties;
	}

	/** The SDK view of this token for one render. */
	protected abstract Token asToken(TsiDbItemRenderer rend);

	protected abstract TokenRenderer getTokenRenderer(TsiDbItemRenderer rend);

	@Override
	public void render(TsiDbItemRenderer rend, entry msg, item it, PrintWriter out) throws IOException {
		getTokenRenderer(rend).render(asToken(rend), rend, out);
	}

	@Override
	public int getApproximateByteSize() {
		return 32 + 2 * (this.url.length() + (this.label == null ? 0 : this.label.length())) + 64 * this.properties.size();
	}

	/** The SDK view of a link: its URL, label and properties, and its editing text. */
	protected abstract class AbstractLinkTokenImpl implements Token {
		public String getProperty(String name) {
			return switch (name) {
				case "url" -> url;
				case "label" -> label;
				default -> properties.get(name);
			};
		}

		public abstract boolean printRapidSelectorFormat(TokenContext tokenContext, Appendable out);

		public String getRapidSelectorFormat(TokenContext tokenContext) {
			StringBuilder b = new StringBuilder();
			printRapidSelectorFormat(tokenContext, b);
			return b.toString();
		}
	}
}
