/*
 * Shows a dialog for changing the labels of one item, and after submission shows a confirmation
 * page. The constructor fixes the target item, the URL parameters that later requests carry, and
 * the project of the journal request. initLabels then builds the selection once per instance from
 * three sources: the item's current labels, an optional custom label action, and the
 * addlabels/remlabels URL lists. On the Submit trigger, process removes the labels the item had,
 * adds those posted in the selected field and submits. display renders the inherited label dialog
 * or, once submitted, a page written through modernCommentSubmit that reloads the base page or
 * runs an inline template.
 */
package com.bralatix.view.modern;

import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.CTractionUrl;
import com.bralatix.sdk.CustomLabelAction;
import com.bralatix.sdk.CustomLabelActionSet;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.EntryOutOfRangeException;
import com.bralatix.sdk.GenericNotFoundMessageException;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.Journal;
import com.bralatix.sdk.JournalException;
import com.bralatix.sdk.JournalRequest;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.MessageException;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.RapidSelector;
import com.bralatix.sdk.SdkFactory;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.TractionRuntimeException;
import com.bralatix.sdk.TractionSecurityException;
import com.bralatix.sdk.TractionSecurityManager;
import com.bralatix.sdk.TractionUrl;
import com.bralatix.sdk.UnrecognizedLabelException;
import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.edit.SubmitAuthenticationException;
import com.bralatix.sdk.edit.SubmitException;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.iter.LabelIterator;
import com.bralatix.sdk.iter.ProjectIterator;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.CompiledTemplate;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlFactory;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.skin.Skin;
import com.bralatix.sdk.util.StringSplitUtil;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.view.ViewAssembly;
import com.bralatix.sdk.view.ViewCompleteException;
import com.bralatix.sdk.view.ViewGenUtil;
import com.bralatix.view.modern.html.modernCommentSubmit;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.SequencedSet;

/**
 * Reclassify Item Dialog.
 */
public class ReclassifyDialog extends InsertLabel
{
  /**
   * Trigger name sent by the dialog's done button; process submits only when it receives exactly
   * this value.
   */
  public static final String TRIGGER_SUBMIT = "Submit";
  /**
   * Form field holding the chosen labels; getDoneOnClick selects all its options before
   * submitting.
   */
  public static final String FORM_SELECTED = "selected";
  /**
   * URL parameter carrying the page to return to; the constructor reuses it when present, so it
   * survives each round trip.
   */
  public static final String FORM_BASEURL = "baseurl";
  /**
   * URL parameter naming a custom label action whose added and removed labels are applied to the
   * initial selection.
   */
  public static final String CUSTOM_ACTION_URL_PARAMETER_NAME = "customaction";
  /**
   * URL list parameters naming labels to add to or remove from the initial selection, parsed with
   * the rapid selector against the target's project.
   */
  public static final String KEY_ADD_LABELS = "addlabels";
  public static final String KEY_REM_LABELS = "remlabels";

  /**
   * Set by a successful submit; switches display from the dialog to the confirmation page.
   */
  private boolean wasSubmit = false;
  private TractionId target = null;
  /**
   * Guards initLabels, which both process and display call, so labels are loaded only once.
   */
  private boolean wasInitLabels = false;
  /**
   * Working selection handed to setSelected; it starts as the item's reclassifiable labels and is
   * then edited.
   */
  private ArrayList<String> originals = null;
  /**
   * Snapshot of the item's reclassifiable labels before any edits; process removes each of these
   * before adding the posted selection.
   */
  private ArrayList<String> itemLabels = null;
    private String baseurl = null;
    private String origtype = null;

  /**
   * Fails early unless the license permits writes. Without a baseurl parameter, the return page is
   * the current URL retyped to origtype with its record removed.
   */
  public ReclassifyDialog(ViewAssembly assembly)
  {
    super(assembly);

    context.getViewGenUtil().checkLicensePermitsWrite();

    CTractionUrl url = context.getUrl();
    
    target = getTarget(url);
    origtype = url.getParameter("origtype");
    baseurl = SimpleProperties.loadString(url, FORM_BASEURL);
    if (baseurl == null)
    {
      TractionUrl base = url.copy();
      base.setType(origtype);
      base.removeRec();
      
      baseurl = base.toString();
    }

    // Rewrites the view's URL so the dialog's own links and forms carry the target, origtype and
    // baseurl into the next request.
    TractionUrl copy = url.copy();
    
    copy.setParameter("curitem", target.toString());
    copy.setParameter("origtype", origtype);
    copy.setParameter(FORM_BASEURL, baseurl);
    
    setUrl(copy);
    
    // Works on a copy so the inherited request is not changed in place, then points it at the
    // target's project, which initLabels uses for lookup and label formatting.
    JournalRequest mod = jreq.copy();
    
    mod.setProject(target.getProject());
    
    jreq = mod;

    setTitle(i18n.core("Reclassify") + " " + (target.getId() == 0 ? target.removeItem() : target));
    
    setFqLabels(false);
  }

    @Override
    public String getHelpLink()
    {
      return i18n.core("help_view_reclassifydialog");
    }

  @Override
  public String getDoneOnClick()
  {
    // Selecting every option of the selected list first puts all its entries, not only highlighted
    // ones, into the form; the trigger passed to go matches TRIGGER_SUBMIT.
    return "selectAll(document.fm." + FORM_SELECTED + ");" +
      "go('" + TRIGGER_SUBMIT + "')";
  }
  
        @Override
  public ProjectIterator getLabelProjects()
  {
    return context.getProjects().getReclassifyIterator();
  }

        @Override
  public boolean showCreateNewLabel()
  {
    return context.getSecurityManager().checkCreateNewLabelsQ(null);
  }

  /**
   * Fills the dialog's selection. It throws a not-found message if the target item is missing,
   * turns an authentication failure into a login prompt that ends the view, and wraps journal
   * failures in a runtime exception.
   */
  public void initLabels()
  {
    if (!wasInitLabels)
    {
      // Set before the work starts, so a call that threw is not retried by later calls on this
      // instance.
      wasInitLabels = true;

      try
      {
        TractionSecurityManager security = context.getSecurityManager();
        Project project = jreq.getProject();
        Entry entry = context.getJournal().getEntry(target, jreq);
        Item item = entry.getItem(target);
        
        if (item == null)
        {
          throw new GenericNotFoundMessageException(i18n.core(
                                                              "no_such_item_error_message",
                                                              new String[] { target.toString() }));
        }
        
        // Only normal labels are read, and only those in projects the user may reclassify are
        // kept. Each is written in rapid selector form relative to the target project, so later
        // string comparisons line up.
        LabelIterator labels = item.getLabels().getNormal();
        
        originals = new ArrayList<String>();
        
        while (labels.hasNext())
        {
          LabelName ln = labels.next().getLabelName();

          if (security.checkReclassifyQ(ln.getProject()))
          {
            originals.add(ln.getRapidSelectorFormat(project));
          }
        }
        // The labels the item has; originals becomes the dialog's selection below.
        itemLabels = new ArrayList<String>(originals);
        
        String customaction = context.getUrl().getParameter(CUSTOM_ACTION_URL_PARAMETER_NAME);
        
        // The custom action starts from the item's labels; a name that matches no action is
        // ignored.
        if (customaction != null)
        {
          Journal journal = context.getJournal();
          
          CustomLabelActionSet set =
            journal.getJournalProperties().getCustomLabelActionSet(context);
          
          CustomLabelAction action = set.findCustomLabelAction(customaction);
          
          if (action != null)
          {
            NewSingleReclassify recat = action.getReclassification(entry, item);

            for (LabelName add : recat.getAddedLabels(item.getId()))
            {
              // Additions skip labels already present, keeping duplicates out of the list.
              if (security.checkReclassifyQ(add.getProject()) && !originals.contains(add.getRapidSelectorFormat(project)))
              {
                originals.add(add.getRapidSelectorFormat(project));
              }
            }
            
            for (LabelName rem : recat.getRemovedLabels(item.getId()))
            {
              // Removal deletes one matching entry and ignores labels that are not in the list or
              // are in projects the user cannot reclassify.
              int idx = originals.indexOf(rem.getRapidSelectorFormat(project));
              if (security.checkReclassifyQ(rem.getProject()) && idx != -1)
              {
                originals.remove(idx);
              }
            }
            
          }
        }
        
        RapidSelector rs = context.getRapidSelector();
        ArrayList<String> addlabels = new ArrayList<String>();
        
        // URL additions are applied before URL removals, so a label named in both addlabels and
        // remlabels ends up removed.
        SimpleProperties.loadList(context.getUrl(), KEY_ADD_LABELS, addlabels, 1);
        
        for (String each : addlabels)
        {
          try
          {
            SequencedSet<? extends LabelName> parsed = rs.parseLabelNames(each, project);

            for (LabelName label : parsed)
            {
              if (security.checkReclassifyQ(label.getProject()) && !originals.contains(label.getRapidSelectorFormat(project)))
              {
                originals.add(label.getRapidSelectorFormat(project));
              }
            }
          }
          catch (UnrecognizedLabelException e)
          {
            // An unparsable entry is reported through addWasUnrecognized, and the rest of the list
            // is still processed.
            addWasUnrecognized(each);
          }          
        }
        
        ArrayList<String> remlabels = new ArrayList<String>();
        
        SimpleProperties.loadList(context.getUrl(), KEY_REM_LABELS, remlabels, 1);
        
        for (String each : remlabels)
        {
          try
          {
            SequencedSet<? extends LabelName> parsed = rs.parseLabelNames(each, project);

            for (LabelName label : parsed)
            {
              if (security.checkReclassifyQ(label.getProject()))
              {
                int idx = originals.indexOf(label.getRapidSelectorFormat(project));
                if (idx != -1)
                {
                  originals.remove(idx);
                }
              }
            }
          }
          catch (UnrecognizedLabelException e)
          {
            remWasUnrecognized(each);
          }          
        }

        // With nothing selectable, a reclassify permission check with no project is made instead
        // of relying on the per-label checks above.
        if (originals.isEmpty())
        {
          security.checkReclassifyX((Project) null);
        }
      }
      catch (AuthenticationException ae)
      {
        // After the login prompt is sent, ViewCompleteException stops further processing of the
        // view.
        TractionSecurityException.sendLoginPrompt(ae, context);
        throw new ViewCompleteException();
      }
      catch (JournalException e)
      {
        throw new TractionRuntimeException(e);
      }

      setSelected(originals);
    }
  }

  /**
   * Process the dialog request.
   */

  @Override
  public void process(String trigger)
    throws IOException
  {
    // Labels are loaded before submitting so that itemLabels holds the item's prior labels.
    initLabels();

    if (TRIGGER_SUBMIT.equals(trigger))
    {
      try
      {
        SdkFactory sdk = context.getSdkFactory();
        RapidSelector rs = context.getRapidSelector();
        Project curproj = target.getProject();
        // An id of -1 is sent as item 0.
        int itemid = target.getId() == -1 ? 0 : target.getId();
        
        NewSingleReclassify recat = sdk.createNewSingleReclassify(target);

                // The request lists removal of every prior label and addition of every posted
                // label. A prior label that now fails to parse is logged to Debug.sdk and left
                // out.
                for (String itemLabel : itemLabels) {
                    try {
                        LabelName ln = rs.parseLabelName(itemLabel, curproj);
                        recat.remove(itemid, ln);
                    } catch (UnrecognizedLabelException ule) {
                        ule.printStackTrace(Debug.sdk);
                    }
                }
        
        ArrayList<String> selected = new ArrayList<String>();
        
        // Unlike the prior labels, a posted label that fails to parse aborts the submit through
        // the runtime exception below.
        StringSplitUtil.parseCommaSpaceSemicolonSeperatedListSkippingQuoted(context.getUrl().getParameter(FORM_SELECTED),
                                                                            selected);
        
        for (String s : selected)
        {
          LabelName ln = rs.parseLabelName(s, curproj);
          recat.add(itemid, ln);
        }
        
        TractionId result = recat.submit();
        
        Debug.log.println("Successfully submitted reclassification " + result + " received via old reclassify dialog, as " + context.getUser().getName() + ".");

        wasSubmit = true;
      }
      catch (SubmitAuthenticationException e)
      {
        // Both kinds of authentication failure hand the response to bail and then stop the view.
        e.bail(context);
        throw new ViewCompleteException();
      }
      catch (AuthenticationException e)
      {
        e.bail(context);
        throw new ViewCompleteException();
      }
      catch (UnrecognizedLabelException | EntryOutOfRangeException | SubmitException e)
      {
        throw new TractionRuntimeException(e);
      }
    }
  }



  /**
   * Display the dialog.
   */

        @Override
  public void display(PrintWriter out)
    throws IOException
  {
    initLabels();

    // Before a successful submit the inherited dialog is shown; afterwards a standalone
    // confirmation page is written.
    if (!wasSubmit)
    {
      super.display(out);
    }
    else
        {
        	// Appends the target's entry as the rec parameter of the return URL. Because the field
        	// itself changes, each further call after a submit appends it again.
        	baseurl = baseurl + "&rec="+  target.getEntry() ;
    	
      ViewGenUtil util = context.getViewGenUtil();
        modernCommentSubmit mcs = new modernCommentSubmit();

      mcs.writeOpenGeneric(out, i18n.core("Reclassification_Submitted"));

      util.writeDialogStylesheets(out);
      out.print(context.getUserAgent().getProperty("modern_dialog_styles"));
      util.writeOldStylesheetLinks(out);

      out.println();
      
      mcs.writeLoadScripts(out, context.getUserAgent().getJavaScriptURL());
      
      mcs.writeSuccessSubmitGeneric(out, i18n.core("Reclassification_Submitted"));
      Skin skin = context.getViewAssembly().getSkin();
      
      // The skin's inlinecomment setting, false when absent, chooses between evaluating an inline
      // template and reloading the original page.
      boolean handleReclassifyInline = SimpleProperties.loadBoolean(skin.getConfiguration(), "inlinecomment", false);
      if (handleReclassifyInline)
      {
        SdlFactory sdl = context.getSdlFactory();
        CompiledTemplate includes =
          sdl.getCompiledTemplate("com.bralatix.sdl.edit.inlinereclassify_");
        
        Tag block = includes.getRootBlock();
        
        if (block != null)
        {
          // A template without a root block writes nothing here; otherwise the block is evaluated
          // with the target exposed as tractionid.
          Scope scope = sdl.createGlobalScope(includes, context, block);
        
          scope.setGlobalVariable("tractionid", target);
          block.eval(scope, out);
        }
      }
      else
      {
        // modernCommentSubmit prints these values into HTML attributes as given, so they are
        // escaped here. The content-search flag is always false and the anchor is empty.
        mcs.writeReloadOriginal(out, escapeAttribute(baseurl), escapeAttribute(origtype),
                                escapeAttribute(target.getProject().getName()), "false", "");
      }
      
      mcs.writeEnd(out);
    }
  }

  // Escapes a value written into a double-quoted HTML attribute.
  private static String escapeAttribute(String value)
  {
    if (value == null)
    {
      return null;
    }
    // & is replaced first so the entities added by later replacements are not escaped again; for
    // example a"<b becomes a&quot;&lt;b. Single quotes are left unchanged.
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Uses the current item when present, otherwise item 0 of the current entry; fails with a
   * message when the URL names neither.
   */
  private final TractionId getTarget(CTractionUrl url)
  {
    TractionId curitem = url.getCurrentItem();

    if (curitem != null)
    {
      return curitem;
    }

    TractionId curentry = url.getCurrentEntry();
    
    if (curentry == null)
    {
        throw new MessageException("No tag change target ID.");
    }
    
    return curentry.getItemId(0);
  }
      
}
