/*
 * Turns a wiki link found in markup into a WikiLinkToken for one renderer, carrying the project
 * id, the page's fqid and whether the project was implied. The token resolves the target page name
 * through Engine.atoms only when first needed, using the label, fqid and the journal request's
 * moderation parameters, then builds a WikiLink from that name and a project qualifier. A URL is
 * produced only when the rendering context's security check admits the link's project. A projid of
 * -1 or a missing renderer skips that check.
 */
package tsi.render;

import com.bralatix.sdk.Project;
import com.bralatix.sdk.TractionUrlGenerator;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.token.Token;
import com.bralatix.sdk.token.TokenContext;
import com.bralatix.sdk.token.TokenRenderer;
import com.bralatix.sdk.token.WikiLink;
import com.bralatix.sdk.token.WikiLinkToken;
import com.bralatix.sdk.util.IOUtil;

import core.traction.Engine;
import core.traction.journal.atom.PageName_;

import java.util.Map;

import tsi.rs.WikiLinkProcessor;
import tsi.sdk.Context_;
import tsi.sdk.JournalRequest_;

public class tokenWikiLink extends tokenURLA 
{
	/**
	 * A value of -1 is treated throughout as "no project": getProject returns null and the link
	 * qualifier becomes "*".
	 */
	private final short projid;
	private final boolean projectImplied;
	private final long fqid;

	public tokenWikiLink(String url, String label,boolean istitle,short projid,long fqid,boolean projectImplied,Map<String,String>properties)
	{
		super(url, label,istitle, properties);
		this.projid=projid;
		this.fqid=fqid;
		this.projectImplied=projectImplied;
		
	}
	
	/**
	 * Token bound to one renderer; the name and wikilink fields declared at its end cache the
	 * lookups, so each token instance resolves them at most once.
	 */
	private final class WikiLinkTokenImpl extends AbstractLinkTokenImpl implements WikiLinkToken
	{
		private final TsiDbItemRenderer rend;
		public WikiLinkTokenImpl(final TsiDbItemRenderer rend)
		{
			this.rend=rend;
			
		}
		@Override
		public String getName() 
		{
			return "wikilink";
		}

		@Override
		public boolean printRapidSelectorFormat(TokenContext tokenContext, Appendable out)
		{
			// Writes the rapid-selector form, built from url and the resolved page name, to the
			// output after the context's text format is applied; it always reports true.
			IOUtil.runIOOperationSafe(() -> WikiLinkProcessor.printWikiLinkRsFormat(tokenContext.applyOutputTextFormat(out), url, name()));
			
			return true;
		}
		
		@Override
		public String getRapidSelectorFormatNoText(TokenContext tokenContext) {
			return getRapidSelectorFormat(tokenContext);
		}
		
		@Override
		public String getClassName()
		{			
			// An unassigned page name yields "newwikilink", so such links can be styled apart from
			// "wikilink".
			return name().isAssigned()?"wikilink":"newwikilink";
		}
		@Override
		public String getURL() 
		{
		
			return getURL(null);
		}
		
		@Override
		public String getURL(TractionUrlGenerator urlgen) 
		{
		
		
			// Returns null instead of a URL when the context's security check denies access to the
			// link's project.
			if (checkSeeNameProject())
				return name().getUrl(urlgen);
			else
				return null;
		}
		@Override
		public String getProperty(String name) 
		{
		
			// These two names are answered here before the superclass is asked; for example,
			// projid 12 gives "12" for "projid".
			if ("projid".equals(name))
				return String.valueOf(projid);
			else
				if ("projectImplied".equals(name))
					return NativeTypeConversion.boolean2string(projectImplied);
		
			return super.getProperty(name);
		}
		
		@Override
		public Project getProject() 
		{
			
			return projid!=-1?Engine.atoms.getProject(projid):null;
		}
		
		@Override
		public boolean isProjectImplied() 
		{
			return projectImplied;
		}
		@Override
		public String getLabel() {
			String l= wikilink().getLabel();
			// Uses the WikiLink's own label when set, otherwise the page's current name.
			return l!=null?l:name().getCurrentName();
		}
		

		@Override
		public WikiLink getWikiLink() {
			return wikilink();
		}
		
		private final PageName_ name()
		{
			// Resolution needs the renderer's journal request, so it is deferred until the name is
			// first used.
			if (name==null)
				name=Engine.atoms.getHistoricName(projid, label, fqid, jreq().getRequestModerationParameters());
			
			return name;
		}
		private final JournalRequest_ jreq()
		{
			return (JournalRequest_)rend.getJournalRequest();
		}
		
		private final WikiLink wikilink()
		{
			if (wikilink==null)
			{
				String nStr=name().getCurrentName();
				
				// Falls back to the stored name when the page has no current name.
				if (nStr==null)
					nStr=name().getName();
				
				// The qualifier is null when the project is implied, "*" when projid is -1, and
				// otherwise the project's name; e.g. projid 3 with projectImplied false passes
				// project 3's name.
				wikilink=WikiLinkProcessor.getWikiLink(nStr,projectImplied?null:projid==-1?"*":Engine.atoms.getProject(projid).getName(), properties);
			}						
			
			return wikilink;
		}
		
		private final boolean checkSeeNameProject()
		{
			//short circuit out if this is a page without a project.
			if (projid==-1 || rend==null)
				return true;
			
			Context_ ctx=ctx();
			
			// With no security context the link is allowed.
			return ctx!=null?ctx.security().checkAccessQ(getProject()):true;
		}
		private final Context_ ctx()
		{
			return (Context_)rend.getContext();
		}
		
		private PageName_ name;
		private WikiLink wikilink=null;
	}
	
	

	@Override
	protected final Token asToken(TsiDbItemRenderer rend) 
	{
		
		// A new token is created per call, so its cached name and WikiLink are not shared between
		// renderers.
		return new WikiLinkTokenImpl(rend);
	}
	
	@Override
	public int getApproximateByteSize()
	{
		
		return 14+super.getApproximateByteSize();
	}
	
	@Override
	protected final TokenRenderer getTokenRenderer(TsiDbItemRenderer rend) 
	{
		
		// The renderer is taken from the renderer's own token renderer set.
		return rend.getTokenRendererSet().getWikiLinkRenderer();
	}

}
