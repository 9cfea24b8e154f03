/*
 * Turns rapid-selector text into label names, reference types, Traction ids and navigation URLs by
 * running it through RsProcessor.lookup. It then maps the returned project/type/value records or
 * entry IDs to engine atoms. Static helpers do the work with an explicit URLspec that supplies the
 * default project, while the instance methods pass the URLspec of their Context_. Label results
 * are resolved in the given project when one is passed, otherwise through Engine.atoms. Id lists
 * are looked up one entry at a time, and each resolved entry's project becomes the default for the
 * next.
 */
package tsi.sdk;

import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.LabelType;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.RapidSelector;
import com.bralatix.sdk.ReferenceType;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.UnrecognizedLabelException;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.SequencedSetUtil;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.util.meter.Meter;
import com.tractionsoftware.commons.util.CollectionsUtil;

import core.traction.Engine;
import core.traction.journal.atom.LabelName_;
import core.traction.journal.atom.Project_;
import core.traction.sdk.UserContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SequencedSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import tsi.rs.RsBadLabelException;
import tsi.rs.RsException;
import tsi.rs.RsProcessor;
import tsi.rs.RsProjectEntryID;
import tsi.rs.RsProjectTypeValue;
import tsi.rs.RsResponse;
import tsi.rs.RsResponseEntry;
import tsi.rs.RsToken;
import tsi.rs.RsUnrecognizedException;
import tsi.view.URLspec;

public class RapidSelector_ implements RapidSelector
{
  /**
   * Source of the default URLspec used by the instance methods that take no URL.
   */
  private final Context_ ctx;

  /**
   * Resolves a single label name; throws UnrecognizedLabelException when the
   * provided name cannot be resolved.
   */
  public static final LabelName_ parse_label_name(final String label,
                                                  final Project currentProject,
                                                  final URLspec url_,
                                                  final int flags) throws UnrecognizedLabelException
  {
    URLspec url = url_;
    
    // A null url is replaced by an empty URLspec so that lookup always gets one.
    if (url == null)
    {
      url = new URLspec();
    }

    // default to the current project if one is given
    if (currentProject != null)
    {
      // Copies before setting the project so that the caller's URLspec is not altered.
      url = url.copy();
      url.setProj(currentProject.getName());
    }
    try(Resource runningTimer = Meter.rsParseLabelNames.getTimer().start())
    {
      final RsResponseEntry lookupResult = RsProcessor.lookup(label, url, 2, flags).getResult();

      // A missing result or value means the label matched nothing; a blank value means it matched
      // but cannot be used.
      if (lookupResult == null || lookupResult.value == null)
        throw new RsUnrecognizedException("Lookup failed", false, label, label);
      
      if (StringUtils.isBlank(lookupResult.value.value))
        throw new RsBadLabelException(label);

      // Without a project the label is resolved globally; with one it goes through that project,
      // which must be a Project_.
      if (currentProject == null)
      {
        return Engine.atoms.getLabelName(null, lookupResult.value);
      }
      
      return ((Project_)currentProject).getLabelName(lookupResult.value);
    }
    catch (RsException e)
    {
      // Any RsException is reported as UnrecognizedLabelException with the same message.
      throw new UnrecognizedLabelException(e.getMessage());
    }
  }

  public static final SequencedSet<? extends LabelName> parseLabelNames_(final UserContext userContext, 
                                                                         final String labels,
                                                                         final Project currentProject) throws UnrecognizedLabelException
  {
    // A fresh URLspec carrying only the user context, so that no project is preset before
    // getUrlForLabelNamesLookup picks one.
    final URLspec urlspec = new URLspec();
    urlspec.setUserContext(userContext);
    return parseLabelNames(urlspec, labels, currentProject);
  }
  
  /**
   * Chooses the project for a label lookup. With currentProject null and no project on url, a copy
   * set to "*" is returned; if url already names a project it is returned unchanged. A given
   * currentProject always replaces the project, on a copy.
   */
  private static final URLspec getUrlForLabelNamesLookup(
      URLspec url, Project currentProject)
  {
    // default to the current project if one is given, otherwise to all
    // projects unless the url already names one
    if (currentProject == null)
    {
      if (url.getProj() == null)
      {
        url = url.copy();
        url.setProj("*");
      }
    }
    else
    {
      url = url.copy();
      url.setProj(currentProject.getName());
    }
    return url;
  }
  
  public static final SequencedSet<? extends LabelName> parseLabelNames(URLspec url, 
      final String labels,
      final Project currentProject) throws UnrecognizedLabelException
  {
    url = getUrlForLabelNamesLookup(url, currentProject);

    RsResponse resp;
    try (Resource runningTimer = Meter.rsParseLabelNames.getTimer().start())
    {
      // The whole labels string is looked up in one call, unlike the per-entry loop used for ids.
      resp = RsProcessor.lookup(labels, url, 2, RsProcessor.LABELS);
    }
    catch (RsException e)
    {
      throw new UnrecognizedLabelException(e.getMessage()+" ["+labels+"]");
    }
    // A response with no result gives an empty set rather than an exception.
    return getLabelNamesFromPtvs(resp.getResult(), currentProject);
  }

  /**
   * Picks the same resolver as parse_label_name: global atoms when no project is given, otherwise
   * the project's own lookup.
   */
  private static final Function<RsProjectTypeValue, ? extends LabelName> ptv2ln(final Project currentProject)
  {
    if(currentProject==null)
    {
      return Engine.atoms::getLabelName;
    }
    else
    {
      return ((Project_)currentProject)::getLabelName;
    }
  }
  
  private static final SequencedSet<? extends LabelName> getLabelNamesFromPtvs(final RsResponseEntry rs, final Project currentProject)
  {
    if (rs != null && rs.values != null)
    {
      // Invalid label names are dropped; the LinkedHashSet keeps lookup order and drops repeats.
      return rs.values.stream().map(ptv2ln(currentProject)).filter(LabelName::isValid).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    else
    {
      return SequencedSetUtil.emptySequencedSet();
    }
  }
  
  /**
   * this method works even if the name is ambiguous and returns the matching label names in those ambiguity cases
   */
  public static final SequencedSet<? extends LabelName> findLabelNames(URLspec url, 
      final String labels,
      final Project currentProject) throws UnrecognizedLabelException
  {    
    // Unlike parseLabelNames, this uses the url as given, with no project defaulting.
    RsResponse resp;
    try (Resource runningTimer = Meter.rsParseLabelNames.getTimer().start())
    {
      resp = RsProcessor.lookup(labels, url, 2, RsProcessor.LABELS);
    }
    catch (RsException e)
    {
      throw new UnrecognizedLabelException(e.getMessage()+" ["+labels+"]");
    }
    
    RsResponseEntry rs = resp.getResult();
    
    if(rs!=null)
    {
      return getLabelNamesFromPtvs(rs, currentProject);
    }
    else
    {
      // With no single result, every ambiguity of every token is collected, so one ambiguous name
      // yields all its candidates; these are not filtered by isValid.
      return resp.tokens()
        .flatMap(RsToken::ambiguities)
        .map(RsProjectTypeValue.class::cast)
        .map(ptv2ln(currentProject))
        .collect(Collectors.toCollection(LinkedHashSet::new));
    }
  }
  
  public RapidSelector_(final Context_ ctx)
  {
    this.ctx = ctx;
  }

  @Override
  public final ReferenceType parseReferenceType(String typeSpec, final Project currentProject) throws UnrecognizedLabelException
  {
    ReferenceType ret = null;
    UnrecognizedLabelException xcp = null;
    // if the typeSpec isn't qualified, it can be a string like 'parent'
    // naming a standard reference type.  If it is qualified as 'response',
    // the qualification is stripped and only the short name is looked up.
    
    String shortName;
    // Examples: "parent" has no colon, so shortName is "parent". A spec containing the response
    // type name between colons keeps only the text after it. Any other qualified spec leaves
    // shortName null and is looked up unchanged.
    if (typeSpec.indexOf(':') == -1)
    {
      shortName = typeSpec;
    }
    else
    { 
      final String colonResponseColon = ":"+LabelType.RESPONSE.getName()+":";
      final int index = typeSpec.indexOf(colonResponseColon);
      shortName = index != -1
        ? typeSpec.substring(index+colonResponseColon.length())
        : null;
    }
    
    if (shortName != null)
    {
      // look the short name up as a relationship in any project
      String relFormat = ReferenceType.getRelationshipRapidSelectorFormat(null, shortName, false);
      // Rewrites the spec into a relationship selector across all projects before the label
      // lookup.
      typeSpec = "::*"+relFormat;
    }
    try
    {
      final LabelName_ ln = (LabelName_)parseLabelName(typeSpec, currentProject);
      // Only a valid label name yields a reference type; an invalid one leaves ret null without an
      // exception.
      if (ln != null && ln.isValid())
      {
        ret = ln.getReferenceType();
      }
    }
    catch (UnrecognizedLabelException e)
    {
      xcp = e;
    }
    
    // fall back to the standard reference type of that name
    if (ret == null && shortName != null)
    {
      // Runs when the label lookup failed or found nothing, but only for short names.
      ret = Engine.atoms.getStandardReferenceType(shortName);
    }
    
    // nothing found and the lookup failed: rethrow
    if (ret == null && xcp != null)
    {
      // The lookup error is rethrown only when no fallback was found; if nothing was found and no
      // error occurred, null is returned.
      throw xcp;
    }
    
    return ret;
  }

  @Override
  public final LabelName parseLabelName(final String label,
                                  final Project currentProject) throws UnrecognizedLabelException
  {
    return parse_label_name(label, currentProject, ctx.urlspec, RsProcessor.LABELS);
  }
  
  @Override public final SequencedSet<? extends LabelName> parseLabelNames(String labels,
      Project currentProject) throws UnrecognizedLabelException
  {
    return parseLabelNames(ctx.urlspec, labels, currentProject);
  }

  @Override
  public final SequencedSet<? extends TractionId> extractTractionIds(final String rs,
                                                                            final CTractionUrl url)
  {
    // The URL must be a TractionUrl_; its URLspec gives the context that the lookup resolves
    // against.
    URLspec urlspec = ((TractionUrl_)url).getUrlspec();
    try
    {
      RsResponseEntry response = RsProcessor.lookup(rs, urlspec, 2, 1610612735).getResult();
      if(response!=null)
      {
        // Each misc entry is cast to RsProjectEntryID and mapped to a TractionId; order is kept
        // and repeats are dropped.
        return response.misc.stream()
            .map(RsProjectEntryID.class::cast)
            .map(Engine.atoms::getId)
            .collect(Collectors.toCollection(LinkedHashSet::new));
      }
    }
    catch (RsException e)
    {
      // Failures are only logged, and the method falls through to an empty set.
      Debug.logWarning(Debug.sdk, e, "Extraction of Traction IDs from '"+rs+"' failed.");
    }
    return SequencedSetUtil.emptySequencedSet();
  }

  @Override
  public final TractionId parseTractionId(final String ids)
  {
    final var parsed = parseTractionIds(ids);
    if(parsed.isEmpty())
      return null;
    // Returns the first id in lookup order, or null when nothing parsed.
    return parsed.getFirst();
  }

  @Override
  public final SequencedSet<? extends TractionId> parseTractionIds(final String idsSpec)
  {
    return parseTractionIdsFromRsProjectEntryIdList(ctx.urlspec, idsSpec);
  }
  
  @Override
  public final List<? extends TractionId> parseTractionIdsAllowDuplicates(final String idsSpec)
  {
    // ArrayList keeps repeated ids, which the set-based variants would drop.
    return parseTractionIdsFromRsProjectEntryIdList(ctx.urlspec, idsSpec, ArrayList::new, ()->new ArrayList<>(0));
  }
  
  public final SequencedSet<? extends TractionId> parseTractionIds(final URLspec urlspec, final String idsSpec)
  {
    return parseTractionIdsFromRsProjectEntryIdList(urlspec, idsSpec);
  }

  public static final SequencedSet<? extends TractionId> parseTractionIdsFromRsProjectEntryIdList(final URLspec urlspec, final String idsSpec)
  {
    return parseTractionIdsFromRsProjectEntryIdList(urlspec, idsSpec, LinkedHashSet::new, SequencedSetUtil::emptySequencedSet);
  }
  
  public static final <C extends Collection<TractionId>> C parseTractionIdsFromRsProjectEntryIdList
    (final URLspec urlspec, 
     final String idsSpec, 
     final Supplier<C> collectionFactory,
     final Supplier<C> emptyCollectionFactory)
  {
    final List<RsProjectEntryID> recs = loadRsProjectEntryIdList(idsSpec, urlspec);
    
    // recs is null for a blank spec or an empty list; the empty supplier then gives the caller's
    // chosen empty collection type.
    if(CollectionsUtil.isNullOrEmpty(recs))
      return emptyCollectionFactory.get();
    
    return recs.stream()
      .map(Engine.atoms::getId)
      .filter(TractionId::isValid)
      .collect(Collectors.toCollection(collectionFactory));
  }
  
  public static final List<RsProjectEntryID> loadRsProjectEntryIdList(
      GetProperty props, String name, URLspec urlspec)
  {
    return loadRsProjectEntryIdList(SimpleProperties.loadList(props, name), urlspec);
  }
  
  public static List<RsProjectEntryID> loadRsProjectEntryIdList(String idListSpec,
      URLspec urlspec)
  {
    // Blank input returns null, not an empty list, so callers must handle both.
    if (StringUtils.isBlank(idListSpec))
      return null;
    
    List<String> idStrList = new ArrayList<String>();
    // Splits the spec into separate entry strings in the property list format.
    NativeTypeConversion.stringToList(idListSpec, idStrList);
    
    return loadRsProjectEntryIdList(idStrList, urlspec);
  }

  public static final List<RsProjectEntryID> loadRsProjectEntryIdList(
      Collection<String> entries, URLspec urlspec)
  {
    try(Resource runningTimer = Meter.rsParseTractionIds.getTimer().start())
    {
      return loadRsProjectEntryIdList_(entries, urlspec);
    }
  }
  
  private static final List<RsProjectEntryID> loadRsProjectEntryIdList_(
                                                  final Collection<String> entries,
                                                  final URLspec urlspec)
  {
    if (CollectionsUtil.isNullOrEmpty(entries))
      return null;
    
    final List<RsProjectEntryID> rsEntries = new ArrayList<>();
    // Works on a copy, because the loop changes its project.
    final URLspec workurl = urlspec.copy();
    
    for (String entrySpec : entries)
    {
      try
      {
        RsResponseEntry r = RsProcessor.lookup(entrySpec, workurl, 1, RsProcessor.ENTRIES).getResult();
        if (r != null && r.object != null)
        {
          if (r.object.projectName != null)
          {
            rsEntries.add(r.object);
            // The entry's project becomes the default for later entries, so each following entry
            // resolves against the project of the last entry resolved.
            workurl.setProj(r.object.projectName);
          }
          else 
          {
            // An entry ID with no project is logged and left out.
            Debug.logWarning("loadRsProjectEntryIdList_: skipping entry ID that has no project: "+r.object);
          }
        }
      }
      catch (Exception e)
      {
        // A failed entry is logged and skipped; the remaining entries are still processed.
        Debug.rs.printStackTrace(e);
      }
    }
    
    return rsEntries;
  }
  
  @Override
  public final TractionUrl processNavigation(CTractionUrl currentUrl, final String exp)
  {
    try 
    {
      try(Resource runningTimer = Meter.rsProcessNavigation.getTimer().start())
      {
        final RsResponse rs = RsProcessor.lookup(
          exp,
          ((TractionUrl_)currentUrl).getUrlspec(), 2, 104883040);
        
        // The helper below maps ambiguous results and results without a URL to null.
        return processNavigation(rs);
      }
    }
    catch (RsException e)
    {
      // an expression that fails to parse yields no URL
      return null;
    }
  }
  
  private final TractionUrl_ processNavigation(final RsResponse rs)
  {
    // An ambiguous expression gives no URL rather than picking one candidate.
    if(rs!=null && !rs.areAmbiguities())
    { 
      final RsResponseEntry e = rs.getResult();
      if(e.urlspec!=null)
        return new TractionUrl_(ctx, e.urlspec);
    }
    return null;
  }

  @Override
  public final String extractProjects(final CTractionUrl currentUrl, final String exp,final Collection<String> projects)
  {
    try
    {
      final RsResponse rs = RsProcessor.lookup(
        exp,
        ((TractionUrl_)currentUrl).getUrlspec(),
        2, 104883040);

      // When lookup returns nothing or fails, the expression is returned unchanged; otherwise the
      // response's extractProjects gives the result and receives the projects collection.
      if(rs==null)
        return exp;
      return rs.extractProjects(projects);
    }
    catch (RsException e)
    {
      return exp;
    }
  }
}
