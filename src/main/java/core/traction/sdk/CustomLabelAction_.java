/*
 * Holds one user-defined label action: a name, an icon, and two space-separated lists of labels to
 * add and to remove, which may contain bracketed variables such as [matchingproject],
 * [entryproject] and [user]. Its fields are read from and written to a property store through
 * loadInstance, saveInstance and getProperty, and validate checks the lists by rewriting them into
 * a parseable form. At run time execute builds a reclassification through applyToReclassification
 * and submits it. That step turns each list entry into a Token, finds the projects whose labels on
 * the item match a remove label, and applies every token for those projects.
 */
package core.traction.sdk;

import com.google.common.collect.ImmutableSet;
import com.bralatix.sdk.AuthenticationException;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.CustomLabelAction;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.Project;
import com.bralatix.sdk.RapidSelector;
import com.bralatix.sdk.TractionId;
import com.bralatix.sdk.UnrecognizedLabelException;
import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.edit.SubmitException;
import com.bralatix.sdk.iter.LabelIterator;
import com.bralatix.sdk.props.ComplexProperty;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.GetPutProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.IconFile;
import com.bralatix.sdk.util.log.Debug;

import core.traction.sdk.util.LabelIconFile;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import tsi.config.ConfigurationManager;
import tsi.rs.RsException;
import tsi.rs.RsLookup;
import tsi.rs.RsProcessor;
import tsi.rs.RsResponse;
import tsi.sdk.Context_;
import tsi.sdk.RequestedProjects;
import tsi.view.URLspec;

/**
 * An implementation of Traction's {@code CustomLabelAction} interface that
 * provides value save/load logic as well as validation and usage logic.
 * 
 */
public final class CustomLabelAction_
						implements CustomLabelAction, ComplexProperty, GetProperty
{

	/**
	 * Holds one label entry from an add or remove list. The entry-project and user variables are
	 * substituted once in the constructor, and the matching-project variable is substituted on
	 * each setMatchingProj call.
	 */
	private static final class Token
	{
		private String original;
		private boolean hasMatchingProj = false;
		private String token;
		private LabelName labelName_ = null;
		public Token(String token, String entryproj, String user) {
			super();
			this.original = token;
			this.token = token;
			fixVariables(entryproj, user);
			// Detects a matching-project variable by substituting a dummy value and checking
			// whether the text changed.
			this.hasMatchingProj = !original.equals(substitute(original, VAR_MATCHINGPROJ, "XXX"));
		}

		private boolean hasMatchingProj() {
			return hasMatchingProj;
		}

		private void fixVariables(String entryproj, String user)
		{
			original = substitute(original, VAR_ENTRYPROJ, entryproj);
			original = substitute(original, VAR_USER, user);
			token = original;
		}

		public String getToken() {
			return token;
		}

		/**
		 * Reparses only when nothing is cached yet, or when the token depends on the matching
		 * project and one is given, so a token without that variable keeps its first successful
		 * parse. A failed parse stores null, so the next call tries again. This also updates the
		 * token text that getToken returns.
		 */
		public LabelName setMatchingProj(Project matchingproj, RapidSelector rs)
		{
			if (null == labelName_ || (null != matchingproj && hasMatchingProj())) {
				token = substitute(original, VAR_MATCHINGPROJ, matchingproj.getName());
				try {
					labelName_ = rs.parseLabelName(token, null);
				} catch (Exception e) {
					labelName_ = null;
				}
			}
			return labelName_;
		}
	}

	/**
	 * Variable names recognised inside brackets. A bracketed name matches if it is a prefix of any
	 * entry, so [mp], [matchingproj] and [matchingproject] are equivalent.
	 */
	private static final String[] VAR_MATCHINGPROJ = {"matchingproject", "mp"};
	private static final String[] VAR_ENTRYPROJ = {"entryproject", "ep"};
	private static final String[] VAR_USER = {"user"};

	/**
	 * Property keys used by getProperty, loadInstance and saveInstance.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ADDS = "adds";
	public static final String REMS = "rems";
	public static final String ICON = "icon";
	public static final String MATCH_ENTRY = "matchentry";
	public static final String CONFIRM = "confirm";

	private static final IconFile getTransparentPlaceholderIconFile()
	{
		return ConfigurationManager.getIconFactory().getStaticImageIconFile(LabelIconFile.EMPTY_LABEL_ICON_PLACEHOLDER_URL_PATH, Icon.ImageResourceType.LABEL_ICON);
	}

	/**
	 * A blank name or an invalid icon file falls back to the transparent placeholder, so icon_ and
	 * iconfname_ are always taken from some IconFile.
	 */
	private static final IconFile getIconFile(String labelIconFileName)
	{
		if (StringUtils.isNotBlank(labelIconFileName)) {
			LabelIconFile iconFile = LabelIconFile.createInstance(labelIconFileName);
			if (iconFile.isValid()) {
				return iconFile;
			}
		}
		return getTransparentPlaceholderIconFile();
	}

	static CustomLabelAction_ defaultTodo(int id) {
		CustomLabelAction_ ret = new CustomLabelAction_();
		ret.name_ = "To Do";
		ret.adds_ = "+::[matchingproj]:todo";
		ret.rems_ = "::[matchingproj]:done";
		ret.setId(id);
		ret.setIconFilename("checkbox_off.gif");
		ret.matchEntry_ = false;
		ret.confirm_ = false;
		return ret;
	}

	static CustomLabelAction_ defaultDone(int id) {
		CustomLabelAction_ ret = new CustomLabelAction_();
		ret.name_ = "Done";
		ret.adds_ = "+::[matchingproj]:done";
		ret.rems_ = "::[matchingproj]:todo";
		ret.setId(id);
		ret.setIconFilename("checkbox_on.gif");
		ret.matchEntry_ = false;
		ret.confirm_ = false;
		return ret;
	}

	private static final String substitute(String text, String[] names, String value) {
		if (null != text && !ArrayUtils.isEmpty(names) && null != value) {
			StringBuilder sb = new StringBuilder();
			int start = -1;
			char[] chars = text.toCharArray();
			int len = chars.length;
			for(int i = 0; i < len; i++) {
				switch(chars[i]) {
					case '[':
						// A second '[' before a ']' flushes the earlier unclosed bracket and its
						// text literally, and bracket matching restarts here.
						if (start > 0) {
							sb.append(chars, start-1, i-start+1);
						}
						start = i+1;
					break;
					case ']':
						if (start == -1) { sb.append(']'); break; }
						boolean matched = false;
						String match = new String(chars, start, i-start).toLowerCase();
						for(String s : names) {
							if (s.startsWith(match)) {
								sb.append(value);
								matched = true;
								break;
							}
						}
						if (!matched) {
							sb.append('[').append(match).append(']');
						}
						start = -1;
					break;
					default:
						if (start == -1) {
							sb.append(chars[i]);
						}
				}
			}
			// An unclosed bracket at the end of the text is copied back literally.
			if (start > 0) {
				sb.append(chars, start-1, len-start+1);
			}
			return sb.toString();
		}
		return text;
	}

	/**
	 * Prints args[0] followed by each successive substitution result. It needs at least one
	 * argument.
	 */
	public static final void main(String[] args) {
		String text = args[0];
		System.out.println(text);
		System.out.println(text = substitute(text, VAR_MATCHINGPROJ, "M"));
		System.out.println(text = substitute(text, VAR_ENTRYPROJ, "E"));
		System.out.println(substitute(text, VAR_USER, "U"));
	}

	/**
	 * Each field is volatile, so a single write is visible to other threads, but updates spanning
	 * several fields are not atomic together. An id of -1 means no id was set.
	 */
	private volatile int id_ = -1;
	private volatile String name_ = "";
	private volatile String adds_ = "";
	private volatile String rems_ = "";
	private volatile Icon icon_ = null;
	private volatile String iconfname_ = null;
	private volatile boolean matchEntry_ = false;
	private volatile boolean confirm_ = false;


	@Override
	public final String toString()
	{
		return getName();
	}

	/**
	 * Equality and hashing use only the id, so two actions with the same id but different lists
	 * compare equal.
	 */
	@Override
	public final int hashCode()
	{
		return Objects.hash(Integer.valueOf(id_));
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof CustomLabelAction_) {
			CustomLabelAction_ otherAction = (CustomLabelAction_) other;
			if (id_ == otherAction.id_) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null name is treated as the empty string. Unknown names, including null, return null.
	 */
	@Override
	public final String getProperty(String name)
	{
		switch(StringUtils.defaultString(name)) {
			case ID:					return String.valueOf(id_);
			case NAME:					return name_;
			case ADDS:					return adds_;
			case REMS:					return rems_;
			case ICON:					return StringUtils.isWhitespace(iconfname_) ? "" : iconfname_;
			case MATCH_ENTRY:			return NativeTypeConversion.booleanToString(matchEntry_);
			case CONFIRM:				return NativeTypeConversion.booleanToString(confirm_);
		default:
			return null;
		}
	}

	@Override
	public final Set<String> getPropertyNames()
	{
		return ImmutableSet.of(ID, NAME, ADDS, REMS, ICON, MATCH_ENTRY, CONFIRM);
	}

	/**
	 * Blank or invalid icon names fall back to the placeholder. The result is true only when the
	 * store supplied an id other than -1.
	 */
	@Override
	public final boolean loadInstance(GetProperty props) {
		id_ = SimpleProperties.loadInt(props, ID, -1);
		name_ = SimpleProperties.loadTrimmedOrEmpty(props, NAME);
		adds_ = SimpleProperties.loadTrimmedOrEmpty(props, ADDS);
		rems_ = SimpleProperties.loadTrimmedOrEmpty(props, REMS);
		setIconFilename(SimpleProperties.loadString(props, ICON));
		matchEntry_ = SimpleProperties.loadBoolean(props, MATCH_ENTRY);
		confirm_ = SimpleProperties.loadBoolean(props, CONFIRM);
		return id_ != -1;
	}

	@Override
	public final void saveInstance(GetPutProperty store) {
		SimpleProperties.saveInt(store, ID, id_);
		SimpleProperties.saveString(store, NAME, name_);
		SimpleProperties.saveString(store, ADDS, adds_);
		SimpleProperties.saveString(store, REMS, rems_);
		SimpleProperties.saveString(store, ICON, StringUtils.isWhitespace(iconfname_) ? "" : iconfname_);
		SimpleProperties.saveBoolean(store, MATCH_ENTRY, matchEntry_);
		SimpleProperties.saveBoolean(store, CONFIRM, confirm_);
	}

	@Override
	public String getName() {
		return name_;
	}

	@Override
	public String getUniqueId() {
		return String.valueOf(id_);
	}

	@Override
	public Icon getIcon() {
		return icon_;
	}

	@Override
	public boolean requiresConfirmation() {
		return confirm_;
	}

	/**
	 * When confirmation is required, nothing is submitted and null is returned, but the
	 * reclassification is still built, so label lookups still run.
	 */
	@Override
	public TractionId execute(Entry entry, Item item)
							throws AuthenticationException, SubmitException
	{
		NewSingleReclassify recat = getReclassification(entry, item);
		if (!confirm_) {
			Debug.lists.println("Executing CustomLabelAction ", getName(), " on ", item.getTractionId());
			SubmitException error = null;
			RuntimeException unexpected = null;
			try {
				recat.submit();
			} catch (SubmitException e) {
				error = e;
			} catch (RuntimeException e) {
				unexpected = e;
			}
            // Success is judged by wasSuccessful alone. An exception caught from submit is
            // rethrown only when the submission did not succeed, and otherwise it is dropped.
            if (recat.wasSuccessful()) {
				Debug.logInfo("Successfully submitted " + recat + " received via custom label action handler.");
                return recat.getNewRecordId();
            } else if(null != error) {
            	throw error;
            } else if(null != unexpected) {
            	throw unexpected;
            } else {
            	// Reached when submit neither threw nor succeeded.
            	throw new SubmitException("Tag changes failed.");
            }
		} else {
			return null;
		}
	}

	@Override
	public NewSingleReclassify getReclassification(Entry entry, Item item) throws AuthenticationException {
		NewSingleReclassify recat = entry.createNewSingleReclassify();
		applyToReclassification(entry, item, recat);
		return recat;
	}

	/**
	 * Applies the changes of this CustomLabelAction to a given NewSingleReclassify instance.
	 * 
	 * The projects used to resolve the add and remove labels are collected from those labels of the item
	 * (and, if matchEntry is set, of the entry's title item) that match a remove label. If none match, the
	 * entry's project is used instead.
	 * 
	 * Labels without a [matchingproject] variable are only applied for the first collected project; labels
	 * containing it are applied for every collected project.
	 * 
	 * @param recat an instance of NewSingleReclassify into which the action specified by this CustomLabelAction
	 *              will be applied
	 */
	public void applyToReclassification(Entry entry, Item item, NewSingleReclassify recat) throws AuthenticationException
	{
		// retrieve Context instance from Entry
		Context context = entry.getContext();
		
		// retrieve item id
		int itemId = item.getId();
		
		// retrieve project of entry
		Project entryproj = entry.getTractionId().getProject();
		
		// create tokens
		Token[] addTokens = createTokens(adds_, entryproj.getName(), context.getUser().getName());
		// Both token arrays are built from the current field values on every call, so changes to
		// adds_ or rems_ take effect on the next call.
		Token[] remTokens = createTokens(rems_, entryproj.getName(), context.getUser().getName());

		RapidSelector rs = context.getRapidSelector();
		URLspec work = new URLspec();
		work.setProj(entryproj.getName());
		work.setUserContext(((Context_)context).getUserContext());
		
		// find all projects that should be kept (for reasons of matching project variables)
		ArrayList<Project> keep = new ArrayList<>();
		// Projects are kept in discovery order, item labels before title-item labels. The first
		// one decides which project labels without the matching-project variable use.
		findMatchingProjects(keep, item.getLabels().getNormal(), remTokens, rs);
		if (matchEntry_) {
			findMatchingProjects(keep, entry.getTitleItem().getLabels().getNormal(), remTokens, rs);
		}
		// No matching label on either item means the remove labels did not apply anywhere yet, so
		// the entry's own project serves as the sole pass.
		if(keep.isEmpty()) {
			keep.add(entryproj);
		}
		int sz = keep.size();
		
		for(int i = 0; i < sz; i++) {
			Project keepproj = keep.get(i);
			
			// remove labels from item
			for(Token cur : remTokens) {
				// On later passes only tokens with the matching-project variable are reapplied. A
				// plain label would otherwise be removed or added once per project.
				if (i == 0 || cur.hasMatchingProj()) {
					cur.setMatchingProj(keepproj, rs);
					String label = cur.getToken();
					try {
						LabelName ln = rs.parseLabelName(label, keepproj);
						recat.remove(itemId, ln);
						// With matchEntry set, removals are also applied to item id 0, unless that
						// is already the target item. Labels that fail to parse are skipped
						// silently.
						if (matchEntry_&& itemId != 0) {
							recat.remove(0, ln);
						}
					} catch (UnrecognizedLabelException e) {}
				}
			}
			
			// add labels to item
			for(Token cur : addTokens) {
				if (i == 0 || cur.hasMatchingProj()) {
					cur.setMatchingProj(keepproj, rs);
					String label = cur.getToken();
					try {
						LabelName ln = rs.parseLabelName(label, keepproj);
						recat.add(itemId, ln);
					} catch (UnrecognizedLabelException e) {}
				}
			}
		}
	}

	public final int getId() {
		return id_;
	}

	/**
	 * Negative ids are rejected, so -1 can only appear as the unset default.
	 */
	public final void setId(int id)
	{
		if (id < 0) {
			throw new IllegalArgumentException("Negative IDs not allowed for custom label actions.");
		}
		id_ = id;
	}

	public final String getAdds()
	{
		return adds_;
	}

	public final String getRems()
	{
		return rems_;
	}

	/**
	 * The integer passed with each exception identifies the failing field: 1 for the name, 2 for
	 * adds and 3 for removes.
	 */
	public final void validate(UserContext userContext)
													throws CustomLabelActionFormatException
	{
		if (StringUtils.isBlank(name_)) {
			throw new CustomLabelActionFormatException("A name must be supplied.", 1);
		}
		checkLabelListFormat(userContext, adds_, 2);
		checkLabelListFormat(userContext, rems_, 3);
	}

	public final boolean getConfirm()
	{
		return confirm_;
	}

	///////////////////// PRIVATE INTERNAL LOGIC ///////////////////////

	private final void findMatchingProjects(ArrayList<Project> keep, LabelIterator labels, Token[] remTokens, RapidSelector rs)
	{
		// Substitutes each label's own project into every remove token and keeps that project when
		// the resulting label equals the item's label. This leaves each token holding its last
		// parse, which is why applyToReclassification calls setMatchingProj again before reading a
		// token.
		while (labels.hasNext()) {
			LabelName cur = labels.next().getLabelName();
			for (Token remToken : remTokens) {
				Project curproj = cur.getProject();
				LabelName cmp = remToken.setMatchingProj(curproj, rs);
				if (cur.equals(cmp)) {
					if(!keep.contains(curproj)) {
						keep.add(curproj);
					}
				}
			}
		}
	}

	private final RsResponse verifyRsParse(String list, URLspec work) throws RsException
	{
		// a dummy leading token is prepended to the list before it is parsed
		return RsProcessor.lookup("It3y3It "+list, work, 1, -2147483376);
	}

	/**
	 * All three variables are replaced with the user's default visible project name, even [user],
	 * only so the list can be parsed. Any RuntimeException is reported as a format error for the
	 * given field, quoting the unmodified list.
	 */
	private final void checkLabelListFormat(UserContext userContext, String list, int field)
														throws CustomLabelActionFormatException
	{
		String original = list;
		try {
			String proj = RequestedProjects.getDefaultActiveVisibleProjectName(userContext);
			list = substitute(list, VAR_MATCHINGPROJ, proj);
			list = substitute(list, VAR_ENTRYPROJ, proj);
			list = substitute(list, VAR_USER, proj);
			// The order matters: qualification is checked before '+' is prepended, and the list is
			// then rebuilt and parsed as a whole.
			String[] parts = RsLookup.tokenize(list);
			checkDoubleColons(parts, field);
			forcePlusColon(parts);
			list = reconstruct(parts);
			URLspec work = new URLspec();
			work.setProj(proj);
			work.setUserContext(userContext);
			verifyRsParse(list, work);
		} catch(RuntimeException e) {
			throw new CustomLabelActionFormatException("Unable to parse " + getName() + " [ " + original + " ]", field);
		}
	}


	/**
	 * Joins the parts with a space before each one, so the result starts with a space.
	 */
	private final String reconstruct(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for(String part : parts) {
			sb.append(' ');
			sb.append(part);
		}
		return sb.toString();
	}


	/**
	 * Every non-empty token must carry a project qualifier, either "::" or the quoted form :":.
	 * Empty tokens are ignored.
	 */
	private final void checkDoubleColons(String[] tokens, int field)
													throws CustomLabelActionFormatException
	{
		for (String cur : tokens) {
			if (StringUtils.isNotEmpty(cur)) {
				if (!cur.contains("::") && !cur.contains(":\":")) {
					throw new CustomLabelActionFormatException("The label "+cur+" is not project qualified with ::.", field);
				}
			}
		}
	}


	/**
	 * Prefixes '+' to trimmed tokens that start with ':' or with '"' followed by ':'. Null tokens
	 * and one-character tokens are only trimmed. The array is changed in place.
	 */
	private final void forcePlusColon(String[] tokens)
	{
	    for (int i=0;i<tokens.length;i++) {
	        String cur = StringUtils.trim(tokens[i]);

	        if(cur != null && cur.length() > 1) {
	        	switch (cur.charAt(0)) {
		            case '"':
		            	if (cur.charAt(1) == ':') {
		                	// labels can begin with double quotes
		                    cur = "+"+cur;
		                }
		            break;
		            case ':':
	                    cur = "+"+cur;
		            break;
	        	}
	        }
	        tokens[i] = cur;
	    }
	}

	/**
	 * Stores the icon and filename from the same IconFile, so both come from the requested file or
	 * both from the placeholder.
	 */
	private final void setIconFilename(String labelIconFileName)
	{
		IconFile iconFile = getIconFile(labelIconFileName);
		icon_ = iconFile.getImage();
		iconfname_ = iconFile.getFilename();
	}
	
	/**
	 * Creates one Token for each tokenized element except the last, because the array length is
	 * one less than the tokenize result.
	 */
	private final Token[] createTokens(String text, String entryproj, String user) {
		String[] tokens = RsLookup.tokenize(text);
		Token[] ret = new Token[tokens.length-1];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = new Token(tokens[i], entryproj, user);
		}
		return ret;
	}

}
