package tsi;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.i18n;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.token.ConfiguredToken;
import com.bralatix.sdk.util.HtmlUtil;
import com.bralatix.sdk.util.JavaUtil;
import com.bralatix.sdk.util.ResourceUtil;
import com.bralatix.sdk.util.StringUtil;
import com.bralatix.sdk.util.StringWriteUtil;
import com.bralatix.sdk.util.TextFormat;
import com.bralatix.sdk.util.ThreadLocalData;
import com.bralatix.sdk.util.Transformer;
import com.bralatix.sdk.util.log.Debug;
import com.bralatix.sdk.util.meter.Meter;
import com.bralatix.sdk.view.Heading;
import com.tractionsoftware.commons.util.CollectionsUtil;
import com.tractionsoftware.commons.util.ObjectsUtil;

import core.traction.sdk.search.NativeFulltextQuery;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

import tsi.admin.TsiDbAdminFactory;
import tsi.pump.Inflator;
import tsi.pump.RecatSummary;
import tsi.render.InternalToken;
import tsi.render.ItemToken;
import tsi.render.TsiDbItemRenderer;
import tsi.render.tokenCatOn;
import tsi.render.tokenConfigured;
import tsi.render.tokenErr;
import tsi.render.tokenImg;
import tsi.render.tokenMarker;
import tsi.render.tokenSumm;
import tsi.render.tokenTag;
import tsi.render.tokenText;
import tsi.render.tokenTractionView;
import tsi.render.tokenURL;
import tsi.render.tokenURLA;
import tsi.render.tokenURLB;
import tsi.sdk.Entry_;
import tsi.sdk.JournalRequest_;

/**
 * An item of an entry: its tokens, label IDs and inflator.
 */
public class item {

   /** Fixed per-instance overhead added to the data size estimate. */
   private static final int INSTANCE_FIELD_OVERHEAD_BYTES = 42;

   /**
    * A thread safe (copy on write) list of label name IDs.
    */
   private static final class CatList {

      /** The label name IDs, or null when there are none. */
      // use copy on write - thread-safe and fast with not very many entries
      private volatile java.util.concurrent.CopyOnWriteArrayList<Integer> labelNameIds;


      /**
       * The name is looked up in the current journal's atoms each time. It is used only by
       * toString().
       */
      private static final String labelIdToString(Integer labelNameId) {
         return labelNameId + "=>" + TsiDbAdminFactory.getCurrentTsiDbJournalInfo().atoms()
                  .getLabelName(labelNameId).getName(null);
      }

      @Override
      public final String toString() {
         // The volatile field is read once so the null check and the lookup use the same list,
         // even if clear() sets the field to null in between.
         var ids = labelNameIds;
         if (ids == null) {
            return "[no labels]";
         }

         return StringUtil.join(Iterables.transform(ids, CatList::labelIdToString),
                  ',');
      }


      public final boolean has(int labelNameId) {
         // Read once for the same reason as in toString(): clear() may null the field between the
         // check and the use.
         var ids = labelNameIds;
         if (ids == null) {
            return false;
         }

         return ids.contains(labelNameId);
      }


      public final boolean add(int labelNameId) {
         Integer labelNameIdObj = labelNameId;

         // synch to avoid multiple copies getting created if called from
         // several threads simultaneously
         synchronized (this) {
            // create the list lazily with the first ID
            if (labelNameIds == null) {
               // The list is created with the first ID, so this add always succeeds.
               labelNameIds = new java.util.concurrent.CopyOnWriteArrayList<>(
                        Collections.singletonList(labelNameIdObj));
               return true;
            }

            // Returns false for a duplicate, so each label ID is held at most once.
            return labelNameIds.addIfAbsent(labelNameIdObj);
         }
      }

      public final boolean remove(int labelNameId) {
         Integer labelNameIdObj = labelNameId;

         // synch to avoid race conditions if called from several threads
         // simultaneously
         synchronized (this) {
            if (labelNameIds == null) {
               return false;
            }

            // The ID is boxed first so this calls remove(Object) and removes the matching value;
            // with a plain int it would remove by index instead.
            return labelNameIds.remove(labelNameIdObj);
         }
      }

      public final void addAll(Set<Integer> newCatIds) {
         if (CollectionsUtil.isNullOrEmpty(newCatIds)) {
            return;
         }

         // synch to avoid race conditions if called from several threads
         // simultaneously
         synchronized (this) {

            // create the list lazily, otherwise add only the missing IDs
            if (labelNameIds == null) {
               // The first IDs are taken in the set's iteration order, which becomes the list
               // order.
               labelNameIds = new java.util.concurrent.CopyOnWriteArrayList<>(newCatIds);
            } else {
               // Only IDs not already present are appended, so the list stays free of duplicates.
               labelNameIds.addAllAbsent(newCatIds);
            }
         }
      }

      public final void clear() {
         // synch to avoid race conditions if called from several threads
         // simultaneously
         synchronized (this) {
            if (labelNameIds != null) {
               // Clearing drops the whole list rather than emptying it, so size(), isEmpty() and
               // get() see no labels and the next add() or addAll() creates a new list.
               labelNameIds = null;
               return;
            }
         }
      }


      public final int size() {
         return CollectionsUtil.size(labelNameIds);
      }


      public final boolean isEmpty() {
         return CollectionsUtil.isNullOrEmpty(labelNameIds);
      }


      public final List<Integer> get() {
         // When labels exist this returns the backing list itself, not a copy; with no labels it
         // returns an empty immutable list.
         return ObjectsUtil.defaultIfNull(labelNameIds, ImmutableList::of);
      }
   }

   /** The item id. */
   public short itemId = 0;

   /** The inflator. */
   public String inflator = null;

   // a set of label IDs
   private final CatList catlist;

   /** The ui rs. */
   public java.util.Vector<String> uiRS;

   /** The tokens. */
   public final java.util.Vector<ItemToken> tokens;

   /** The input text. */
   public String inputText;

   /**
    * Instantiates a new item.
    */
   public item() {
      catlist = new CatList();
      tokens = new java.util.Vector<>();
   }

   /*
    * *****************************************************************
    *
    *                    TOKENIZATION METHODS
    *
    * *****************************************************************
    */

   /**
    * To string.
    *
    * @return the string
    */
   @Override
   public final String toString() {
      StringBuilder ret = new StringBuilder();
      ret.append("TSIDB item ");

      // The field starts at 0, which is the title item, so only a negative ID is shown as having
      // no ID yet.
      if (itemId < 0) {
         ret.append(" (no ID yet)");
      } else {
         ret.append("ID = ");
         ret.append(itemId);
      }

      return ret.toString();
   }

   /**
    * Sets the text as given, without transforming it.
    *
    * @param rawText the new text raw
    */
   public void setTextRaw(String rawText) {
      this.inputText = rawText;
   }

   /**
    * Sets the text.
    *
    * @param text the new text
    */
   public void setText(String text) {
      // Unlike setTextRaw(), the text passes through the journal-post input transformer before it
      // is stored.
      inputText = Transformer.inputJournalPost().transform(text);
   }

   /*
    * *****************************************************************
    *
    *                      TEXT GENERATION
    *
    * *****************************************************************
    */

   /** Gets the text. */
   public String getText(Entry_ sdkEntry) {

      // make sure to use the correct renderer context
      entry msg = sdkEntry.getMsg();
      // The renderer is shared per entry, so the item ID and entry are set on it before every
      // render.
      TsiDbItemRenderer rend = msg.getOrSetRenderer(sdkEntry.jreq());
      rend.setJournalRequestIfUnset(sdkEntry.jreq());
      rend.setItemId(itemId);
      rend.setEntry(sdkEntry);

      return getText(msg);
   }

   /**
    * Gets the text.
    *
    * @param msg the msg
    * @param jreq the journal request
    * @return the text
    */
   public String getText(entry msg, JournalRequest_ jreq) {

      // also make sure to use the correct JR when running this
      TsiDbItemRenderer rend = msg.getOrSetRenderer(jreq);
      rend.setJournalRequestIfUnset(jreq);
      rend.setItemId(itemId);

      return getText(msg, rend);
   }

   /**
    * Gets the text.
    *
    * @param msg the msg
    * @return the text
    */
   public String getText(entry msg) {
      return getText(msg, msg.getOrSetRenderer());
   }

   /**
    * Gets the text.
    *
    * @param msg the msg
    * @param rend the rend
    * @return the text
    */
   public String getText(entry msg, TsiDbItemRenderer rend) {
      // assumes rend is set up
      rend.setItemId(itemId);

      String text = getRenderedItemText(msg, rend);

      // The historically named title wraps the fully rendered text, including the "untitled"
      // fallback.
      if (forceHistoricalNameTitleText(msg, rend)) {
         return getFormerlyNamedArticleTitle(text);
      }
      return text;
   }

   /**
    * Gets the text for the fulltext engine.
    *
    * @param msg the msg
    * @param fulltextQuery the fulltext query
    * @return the text
    */
   public String getTextForFulltext(entry msg, NativeFulltextQuery fulltextQuery) {
      // get the fulltext renderer and start rendering text
      TsiDbItemRenderer rend = msg.getFulltextRenderer(fulltextQuery.getJournalRequest());

      // render the text
      return getText(msg, rend);
   }

   /**
    * Gets the title text for an article that was formerly named.
    *
    * @param minimalTitle the minimal title
    * @return the formerly named article title
    */
   public static final String getFormerlyNamedArticleTitle(String minimalTitle) {
      return i18n.core("formerly_named_article_title", new String[] {minimalTitle});
   }

   /**
    * Checks if entry isn't going to provide visible content.
    *
    * @param sdkEntry the entry in which this item will be placed
    * @param jreq the journal request defining the type of display
    * @return true, if is empty
    */
   public boolean isEmpty(Entry_ sdkEntry, JournalRequest_ jreq) {
      // Fast mode is opened with try-with-resources so it ends even on the early returns below.
      try (Resource emptyCalc = startIsEmpty(jreq)) {
         // make sure to use the correct renderer context
         entry msg = sdkEntry.getMsg();
         TsiDbItemRenderer rend = msg.getOrSetRenderer(jreq);
         rend.setJournalRequestIfUnset(jreq);
         rend.setItemId(itemId);
         rend.setEntry(sdkEntry);

         // Any token with visible content makes the item non-empty. The token that replaces the
         // inflator is checked only after all regular tokens.
         for (ItemToken token : tokens) {
            if (!token.isEmpty(rend, msg, this)) {
               return false;
            }
         }

         ItemToken inflatorToken = getTokenToReplaceInflator(msg, rend);
         if (inflatorToken != null) {
            if (!inflatorToken.isEmpty(rend, msg, this)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Checks for content tokens.
    * <p>
    * Note that this does NOT use the same logic as
    * {@link #isEmpty(Entry_, JournalRequest_)}.
    *
    * @return true, if successful
    */
   public boolean hasContentTokens() {
      if (tokens.isEmpty()) {
         return false;
      }

      for (ItemToken t : tokens) {
         // Marker tokens never count as content.
         if (t instanceof tokenMarker) {
            continue;
         }

         if (t instanceof tokenText) {
            if (t.isEmpty()) {
               continue;
            }
         }

         // if we get here, it must be content
         return true;
      }

      return false;
   }


   /*
    * *****************************************************************
    *
    * TEXT GENERATION
    *
    * *****************************************************************
    */
   /**
    * Gets the rendered item text.
    *
    * @param msg the msg
    * @param rend the rend
    * @return the rendered item text
    */
   private final String getRenderedItemText(entry msg, TsiDbItemRenderer rend) {
      // Item 0 is the title. An excised entry and request types 10 and 13 always get a fixed
      // title, whatever the tokens would render.
      if (itemId == 0) {
         // this is the title

         if (msg.isExcised()) {
            return i18n.core("erased_title");
         }

         switch (msg.getRequest()) {
            case 10:
               return i18n.core("Erased_Entries");

            case 13:
               return i18n.core("Emailed_Entries");
         }
      }

      String rawText = getRenderedItemTextRaw(msg, rend);

      // A blank rendered title becomes "untitled", except for request type 8, which keeps an empty
      // title.
      if (itemId == 0 && StringUtils.isBlank(rawText)) {
         if (msg.getRequest() == 8) {
            return "";
         }

         return i18n.core("untitled");
      }

      return rawText;
   }

   /**
    * Gets the rendered item text without the title fallbacks of
    * {@link #getRenderedItemText(entry, TsiDbItemRenderer)}.
    *
    * @param msg the msg
    * @param rend the rend
    * @return the rendered item text raw
    */
   private final String getRenderedItemTextRaw(entry msg, TsiDbItemRenderer rend) {
      return StringWriteUtil.getPrintedString(renderConsumer(msg, rend));
   }


   /**
    * Render consumer. This logic is encapsulated so the rendering is always
    * timed by the Meter.
    *
    * @param msg the msg
    * @param rend the rend
    * @return the consumer
    */
   private final java.util.function.Consumer<java.io.PrintWriter> renderConsumer(entry msg,
            TsiDbItemRenderer rend) {

      return out -> {
         // The timer is closed by try-with-resources, so it stops even if a token throws. Order
         // matters: entry properties, then the item's own tokens, then any token that replaces the
         // inflator.
         try (Resource runningTimer = Meter.contentRenderItemGeneral.getTimer().start()) {

            addEntryProps(msg, rend, out);
            addTokenRenderings(msg, rend, out);
            addInflatorFromToken(msg, rend, out);

            // Flushing happens inside the timed block, so the write-out is included in the
            // measured render time.
            out.flush();
         }
      };
   }


   /**
    * Start if is empty.
    *
    * @param jreq the journal request
    * @return the resource
    */
   private final static Resource startIsEmpty(JournalRequest_ jreq) {

      // Volumes 'f' and 's' run the emptiness check in fast mode. Other volumes get a no-op
      // resource so the caller's try-with-resources works either way.
      switch (jreq.getVolume()) {

         // only in fastmode
         case 'f':
         case 's':
            return ThreadLocalData.startFastMode();

         default:
            return ResourceUtil.NO_OP_RESOURCE;
      }
   }


   /**
    * Adds the entry props.
    *
    * @param msg the msg
    * @param rend the rend
    * @param out the out
    */
   private final void addEntryProps(entry msg, TsiDbItemRenderer rend, PrintWriter out) {

      if (includeEntryProperties(rend)) {
         msg.getEntryProperties().printForFulltext(out, rend::wantsEntryHasSectionsText);
      }
   }


   /**
    * Adds the token renderings.
    *
    * @param msg the msg
    * @param rend the rend
    * @param out the out
    */
   private final void addTokenRenderings(entry msg, TsiDbItemRenderer rend, PrintWriter out) {
      addTokenRenderings(msg, rend, out, tokens);
   }


   /**
    * Adds the token renderings.
    *
    * @param msg the msg
    * @param rend the rend
    * @param out the out
    * @param useTokens the use tokens
    */
   private final void addTokenRenderings(entry msg, TsiDbItemRenderer rend, PrintWriter out,
            Iterable<ItemToken> useTokens) {

      // add in the usual tokens
      for (ItemToken token : useTokens) {
         renderToken(token, msg, rend, out);
      }
   }


   /**
    * Adds the inflator from token.
    *
    * @param msg the msg
    * @param rend the rend
    * @param out the out
    */
   private final void addInflatorFromToken(entry msg, TsiDbItemRenderer rend, PrintWriter out) {

      ItemToken fromInflator = getTokenToReplaceInflator(msg, rend);
      if (fromInflator != null) {
         if (Debug.render.enabled()) {
            Debug.render.println("Inflator for ", Entry.Type.toName(msg.getRequest()), " entry ",
                     msg.getTractionId(), " converted to ", fromInflator, ".");
         }
         renderToken(fromInflator, msg, rend, out);
      }

   }


   /**
    * Returns true if we should include entry props into the rendered per the
    * condition.
    *
    * @param rend the rend
    * @return true, if successful
    */
   private final boolean includeEntryProperties(TsiDbItemRenderer rend) {

      // Entry properties go only into the title item, and only when the renderer's type is 3.
      return /* if this is the title item */ itemId == 0
               /* if the rendering mode wants them */ && rend.type == 3;
   }

   /**
    * Checks for inflator.
    *
    * @return true, if successful
    */
   private final boolean hasInflator() {
      if (inflator == null)
         return false;

      return true;
   }

   /**
    * Checks for a non attachment inflator.
    *
    * @return true, if successful
    */
   private final boolean hasNonAttachmentInflator() {
      if (!hasInflator()) {
         return false;
      }

      // Attachment inflators are never replaced by a token.
      return (Inflator.getEncodingType(inflator) != Inflator.Type.ATTACHMENT);
   }

   /**
    * Render this token into the print writer.
    * <p>
    * handles the exception.
    *
    * @param token the token
    * @param msg the msg
    * @param rend the rend
    * @param out the out
    */
   private final void renderToken(ItemToken token, entry msg, TsiDbItemRenderer rend, PrintWriter out) {
      try {
         token.render(rend, msg, this, out);
      } catch (java.io.IOException e) {
         Debug.logError(e, "Output failed for " + token + " in " + msg + ":" + this);
      }
   }

   /*
    * *****************************************************************
    *
    *
    *        Code for generating HTML text from the DB metadata
    *
    *
    * *****************************************************************
    */

   /**
    * Gets the reclassification summary from the renderer.
    *
    * @param rend the rend
    * @return the recat summary, possibly null
    */
   private final RecatSummary getRecatSummary(TsiDbItemRenderer rend) {
      return rend.getRecatSummary();
   }

   /**
    * If the inflator type is one to match up with existing tags, then return
    * it.
    *
    * @param msg the msg
    * @param rend the rend
    * @return the token to replace inflator
    */
   private final ItemToken getTokenToReplaceInflator(entry msg, TsiDbItemRenderer rend) {

      // Only items 0 and 1 can have a replacement token. The cheap checks come first, and the
      // recat summary is fetched only after all of them pass.
      if (itemId != 0 && itemId != 1)
         return null;
      // if not these items, this can't be true

      if (!msg.isReclassification())
         return null;
      // can only be true for changes

      if (!hasNonAttachmentInflator())
         return null;
      // inflator has to be right

      if (hasRecatToken())
         return null;

      // our summary will do the token check now
      RecatSummary srsum = getRecatSummary(rend);
      // With no recat summary on the renderer, the inflator is not replaced.
      if (srsum == null) {
         return null;
      }

      // Item 0 gets the title replacement and item 1 gets the body replacement.
      if (itemId == 0) {
         return srsum.getTokenToReplaceInflatorInTitle();
      }

      return srsum.getTokenToReplaceInflatorInBody();
   }

   /**
    * returns true if the item has a reclassification token.
    *
    * @return true, if successful
    */
   private final boolean hasRecatToken() {

      for (ItemToken token : tokens) {
         if (isRecatToken(token)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks if is recat token.
    *
    * @param t the t
    * @return true, if is recat token
    */
   private final static boolean isRecatToken(ItemToken t) {
      if (t instanceof tokenConfigured) {
         // The names are compared case-sensitively, and only configured tokens can match.
         return Strings.CS.equalsAny(t.getName(), "sreclasstitle", "sreclassbody", "mreclasstitle", "mreclassbody");
      }

      return false;
   }

   /**
    * if the entry properties has a true property called "was_named" and we
    * require a named article, then the rendered title text should be changed
    * explicitly to be a "named article" name.
    *
    * @param msg the msg
    * @param rend the rend
    * @return true, if successful
    */
   private final boolean forceHistoricalNameTitleText(entry msg, TsiDbItemRenderer rend) {
      // A missing "was_named" property counts as false.
      if (itemId != 0)
         return false;
      // condition 1 - this is a title

      if (rend.getTokenRendererSet().isForEdit())
         return false;
      // condition 2 - not prepping for edit

      if (SimpleProperties.loadBoolean(msg.getEntryProperties(), "was_named", false)
               && msg.getProject().getProjectDataInterpreter().requiresNamedArticles())
         return true;

      return false;
   }

   /*
    * *****************************************************************
    *
    * CACHING METHODS
    *
    * *****************************************************************
    */

   /**
    * calculates the approximate rendering size of the item but only considers
    * tokens.
    *
    * @return the approximate rendering byte size
    */
   public final long getApproximateRenderingByteSize() {

      // Token types not listed below add nothing to the estimate.
      long byteSize = 0;

      for (ItemToken token : tokens) {

         // in this case the original length is a useful heuristic
         if (token instanceof tokenText) {
            byteSize += ((tokenText) token).getOriginalLength();
            continue;
         }

         if (token instanceof tokenURL) {
            byteSize += ((tokenURL) token).getText().length();
            continue;
         }

         // these count as a fixed size each
         if ((token instanceof tokenTractionView) || (token instanceof tokenURLA)
                  || (token instanceof tokenImg)) {
            // Views, A-links and images count as 50 bytes each, B-links as 100 bytes, and any
            // configured token as 250 bytes.
            byteSize += 50L;
            continue;
         }

         if (token instanceof tokenURLB) {
            byteSize += 100L;
            continue;
         }

         // configured tokens are hard to estimate because they vary
         if (token instanceof ConfiguredToken) {
            byteSize += 250L;
            continue;
         }

      }

      return byteSize;
   }

   /**
    * Returns an estimate of the size of this element in bytes, including its
    * label IDs, inflator, uiRS strings and tokens.
    *
    * @return the more accurate byte size
    */
   public final int getMoreAccurateByteSize() {
      // The fixed per-instance overhead is added to the data size. For example, 3 labels and 2
      // tokens with no uiRS give a data size of 4 + 3×8 + 2×4 = 36 bytes, plus the inflator and
      // the tokens' own estimates, so the total is 78 bytes plus those parts.
      return INSTANCE_FIELD_OVERHEAD_BYTES + getMoreAccurateDataSize();
   }

   /**
    * Gets the more accurate data size.
    *
    * @return the more accurate data size
    */
   private int getMoreAccurateDataSize() {
      // start with the collection size field
      int ret = 4;

      // then count 8 bytes per label ID
      ret += catlist.size() * 4 * 2;

      // then add for the inflator
      ret += JavaUtil.getApproximateInternalByteSize(inflator);

      if (uiRS != null) {
         // add 4 every element on the list
         ret += 4 * uiRS.size();

         // and then add the size of each string
         for (String s : uiRS) {
            ret += JavaUtil.getApproximateInternalByteSize(s);
         }
      }

      // a reference per token plus the token's own estimate
      ret += 4 * tokens.size();
      for (ItemToken t : tokens) {
         ret += t.getApproximateByteSize();
      }

      return ret;
   }

   /*
    * *****************************************************************
    *
    * ACCESSOR METHODS
    *
    * *****************************************************************
    */
   /**
    * Adds the cat.
    *
    * @param catid the catid
    */
   public final boolean addCat(int catid) {
      return catlist.add(catid);
   }

   /**
    * Removes the cat.
    *
    * @param catid the catid
    */
   public final boolean remCat(int catid) {
      return catlist.remove(catid);
   }

   /**
    * Predicate that returns true if this entry has been added to the given
    * Label ID.
    *
    * @param labelId the label id
    * @return true, if successful
    */
   public final boolean hasLabelId(int labelId) {
      return catlist.has(labelId);
   }

   /**
    * Gets the id.
    *
    * @return the id
    */
   public final int getId() {
      return itemId;
   }

   /**
    * Returns the list of Label IDs.
    *
    * @return the label ids
    */
   public final List<Integer> getLabelIds() {
      return catlist.get();
   }

   /**
    * @return the label IDs as longs
    */
   public final java.util.stream.LongStream labelIds() {
      // Each Integer ID is widened to a long.
      return getLabelIds().stream().mapToLong(Integer::longValue);
   }

   /**
    * Checks for cats.
    *
    * @return true, if successful
    */
   public final boolean hasLabels() {
      if (catlist.isEmpty())
         return false;

      return true;
   }

   /**
    * Clear cats.
    */
   public final void clearCats() {
      catlist.clear();
   }

   /**
    * Adds the cats.
    *
    * @param newCatList the new cat list
    */
   public final void addCats(Set<Integer> newCatList) {
      catlist.addAll(newCatList);
   }

   /**
    * @return the tokens
    */
   // extra method for iteration

   public List<ItemToken> getTokens() {
      // This is a read-only view, not a copy, so later changes to tokens show through it.
      return Collections.unmodifiableList(tokens);
   }

   /**
    * Attempt to create a Heading using 'this' item at the passed heading level
    * for the given entry. This item will be used to return any heading text
    * while the item's <em>successor</em> will provide the body of the section
    * introduced by this heading (if it is found).
    * 
    * @param sdkEntry
    * @param minimumLevel
    * @param maximumLevel
    * @return a heading if the item contains a heading tag appropriate for the
    *         requested heading levels, otherwise null
    */
   public Heading getHeading(Entry_ sdkEntry, int minimumLevel, int maximumLevel) {
      // The title item and empty items cannot be headings.
      if (itemId == 0 || tokens.isEmpty()) {
         // the title item and empty items cannot be headings
         return null;
      }

      // -1 means no heading tag was found
      int headingLevel = -1;

      // 1) determine the heading tag, if any for this item, start by going
      // through tokens
      Iterator<ItemToken> iter = tokens.iterator();
      while (iter.hasNext()) {
         ItemToken token = iter.next();
         // Invisible tokens are skipped. The first visible token decides: if it is not a tag,
         // headingLevel stays -1.
         if (token instanceof tokenMarker || token instanceof tokenCatOn
                  || token instanceof InternalToken || token instanceof tokenSumm
                  || token instanceof tokenErr) {
            // ignore these invisible items and look for a tokenTag
            continue;
         } else if (token instanceof tokenTag) {
            // the tokenTag must be at the start of the item, with
            // invisible tokens allowed before
            headingLevel = HtmlUtil.getApparentHeadingLevel(((tokenTag) token).getText());
         }
         // the first visible token decides whether this is a heading item
         break;
      }

      // 2) found the right level: assemble heading text
      if (headingLevel < minimumLevel || headingLevel > maximumLevel) {
         // headings outside the requested heading levels do not count
         return null;
      }

      // collect all tokens up to the heading close-tag, if present
      // presumed source = <HTML><H4>Head</H4>Body</HTML>
      // from above: iter is positioned after the H4
      List<ItemToken> tokensForHeadingText = new java.util.ArrayList<>();
      // The close tag is built in upper case and compared ignoring case. Level 4 gives "</H4>",
      // which also matches "</h4>".
      String closeHeadingTag = "</H" + headingLevel + ">";
      String headingText;
      TextFormat headingTextFormat;
      while (iter.hasNext()) {
         ItemToken token = iter.next();
         if (token instanceof tokenMarker || token instanceof tokenCatOn
                  || token instanceof InternalToken || token instanceof tokenSumm
                  || token instanceof tokenErr) {
            // ignore these invisible items and look for a tokenTag or
            // non-tag token of interest
            continue;
         } else if (token instanceof tokenTag
                  && closeHeadingTag.equalsIgnoreCase(((tokenTag) token).getText())) {
            // reached the closing heading tag
            break;
         } else {
            // non-tag token: just save for later
            tokensForHeadingText.add(token);
         }
      }

      // render the heading text independently of its context within the item,
      // using only the tokens inside the heading tags
      if (tokensForHeadingText.isEmpty()) {
         // An empty heading gets empty text with the TEXT_ONLY format, and no renderer is set up
         // for it.
         headingText = "";
         headingTextFormat = TextFormat.TEXT_ONLY;
      } else {
         // output only tokens up to the heading-close-tag
         entry msg = sdkEntry.getMsg();
         TsiDbItemRenderer rend = msg.getOrSetRenderer(sdkEntry.jreq());
         rend.setJournalRequestIfUnset(sdkEntry.jreq());
         rend.setEntry(sdkEntry);
         rend.setItemId(itemId);
         headingText = StringWriteUtil.getPrintedString( //
                  out -> addTokenRenderings(msg, rend, out, tokensForHeadingText));
         // The format is read after rendering, from the same renderer that produced the text.
         headingTextFormat = rend.getOutputTextFormat();
      }

      // found the heading
      return sdkEntry.createHeading( //
               itemId, headingLevel, minimumLevel, headingText, headingTextFormat);
   }

}
