/*
 * Base for server-side entry searches that run a unified search query and convert each scored
 * result into a client-side detail object. A subclass passes in the query adapter built from the
 * client's parameters and a converter function. It then calls entryMatches2entryDetailsMatches
 * with a search source to get a lazily converted iterator. The nested property view exposes the
 * same parameters to the search sources as namespaced properties. Those properties are listed by
 * getPropertyNames and resolved by stripping a source-name prefix and dispatching on the bare
 * name.
 */
package com.bralatix.gwt.traction.server;

import com.google.common.collect.ImmutableSet;
import com.bralatix.gwt.traction.RpcFactory;
import com.bralatix.gwt.traction.client.EntryDetails;
import com.bralatix.gwt.traction.client.rpc.query.AbstractEntryQueryOptions;
import com.bralatix.gwt.traction.client.rpc.query.AbstractEntryQueryParameters;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.config.SearchFactory;
import com.bralatix.sdk.config.ServerConfiguration;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimplePropertyNameMapper;
import com.bralatix.sdk.search.unified.ScoredResultIterator;
import com.bralatix.sdk.search.unified.UnifiedSearchQuery;
import com.bralatix.sdk.search.unified.UnifiedSearchResult;
import com.bralatix.sdk.search.unified.UnifiedSearchResultConvertingIterator;
import com.bralatix.sdk.search.unified.UnifiedSearchSource;
import com.bralatix.sdk.util.ActiveStatusFilter;

import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractGwtEntrySearch<T extends EntryDetails, Q extends AbstractEntryQueryParameters<T, O>, O extends AbstractEntryQueryOptions<T>> implements GwtUnifiedSearch<Entry, T, Q, O> {

	/**
	 * Looks up the search factory from the server configuration singleton on every call, so
	 * nothing is cached here.
	 */
	protected static final SearchFactory search() { return ServerConfiguration.getInstance().getSearchFactory(); }
	
	/**
	 * Serves the query parameters as properties keyed by source name and bare property name;
	 * subclasses add their own names and may override the per-source lookup, delegating to super
	 * for the rest.
	 */
	abstract static class BaseEntryQueryParametersGetProperty<Q extends AbstractEntryQueryParameters<?, ?>> implements GetProperty {
		
		protected final Context context;
		protected final Q params;
		/**
		 * Kept as passed in, not copied; these names set both which prefixes are listed and which
		 * are tried when resolving.
		 */
		protected Set<String> sourceNames;
		
		/**
		 * Bare names that every source gets; a new set is built on each call.
		 */
		private static final ImmutableSet<String> defaultPropertyNames() {
			return ImmutableSet.of(
					"filter_proj",
					"filter_proj_include_inactive",
					"filter_index_types",
					"filter_author_type",
					"filter_author_ids",
					"filter_include_templates",
					"items");
		}

		/**
		 * Each name is namespaced with SimplePropertyNameMapper.ns, while getProperty only
		 * resolves names that begin with a source name followed by an underscore.
		 */
		protected static final void addDefaultProperties(ImmutableSet.Builder<String> builder, final String sourceName) {
			for(String propName : defaultPropertyNames()) {
				builder.add(SimplePropertyNameMapper.ns(sourceName, propName));
			}				
		}

		BaseEntryQueryParametersGetProperty(final Context context, final Q params, final Set<String> sourceNames) {
			this.context = context;
			this.params = params;
			this.sourceNames = sourceNames;
		}
		
	    @Override public final String toString() { 
	    	return toDebugString();
	    }

		/**
		 * Names are collected in this order: defaults for each source, then the subclass's names,
		 * then each non-null raw property; ImmutableSet keeps only the first of any duplicates.
		 */
		@Override public final Set<String> getPropertyNames() {
			ImmutableSet.Builder<String> builder = ImmutableSet.builder();
			
			for(String sourceName : sourceNames) {
				addDefaultProperties(builder, sourceName);
			}
			
			addCustomPropertyNames(builder);
			
			// Raw per-source properties with a null value are skipped, so no name is listed that
			// has no value behind it.
			for(var e : params.props.source2props.entrySet()) {
				final String sourceName = e.getKey();
				for(var prop : e.getValue().entrySet()) {
					if(prop.getValue() == null) {
						continue;
					}
					builder.add(SimplePropertyNameMapper.ns(sourceName, prop.getKey()));
				}
			}

			return builder.build();
		}

	    /**
	     * The first source whose name followed by "_" starts the requested name and that yields a
	     * value decides the result; a source that yields null leaves it to later sources (one
	     * source's name can start another's, as "entries" does "entries_named"). For example, with
	     * source "goals", "goals_filter_proj" is answered as "filter_proj" for that source.
	     */
	    @Override public final String getProperty(final String name) {
	    	if(name == null) return null;
	    	for(String sourceName : sourceNames) {
	    		final String sourceNs = sourceName + "_";
	    		if(!name.startsWith(sourceNs)) continue;
	    		final String customValue = getProperty(sourceName, name.substring(sourceNs.length()));
	    		if(customValue == null) continue;
				return customValue;
	    	}
			return null;
	    }

		/**
		 * Five bare names are computed from the typed parameters, and every other name falls back
		 * to the raw per-source properties.
		 */
		protected String getProperty(String sourceName, String name) {
	        return switch(name) {
	        // The explicit null case keeps a null name from throwing inside the string switch.
	        case null -> null;
	        case "filter_index_types" -> getFilterIndexTypesSpec(sourceName);
	        case "filter_proj" -> getFilterProjSpec(sourceName);
	        case "filter_author_type" -> getFilterAuthorTypeSpec(sourceName);
	        case "filter_author_ids" -> getFilterAuthorIdsSpec(sourceName);
	        case "scope" -> getFirstRequestedField(sourceName);
	        default -> params.props.get(sourceName, name);
	        };	    	
	    }
	    
	    /**
	     * Subclasses add any extra fully namespaced names to the listing here.
	     */
	    protected abstract void addCustomPropertyNames(ImmutableSet.Builder<String> builder);
	    
		/**
		 * The source name is ignored, so every source gets the same index-type spec; the same
		 * holds for the three methods below.
		 */
		protected String getFilterIndexTypesSpec(String sourceName) {
	    	return RpcFactory.getRequestedIndexEntryTypesSpec(params.entryTypes);    			
		}

		protected String getFilterAuthorTypeSpec(String sourceName) {
			return RpcFactory.getRequestedAuthorFilterType(params.authors).toString();
		}

		protected String getFilterAuthorIdsSpec(String sourceName) {
			// The status filter is fixed to ActiveStatusFilter.EITHER rather than taken from any
			// query option.
			return RpcFactory.getRequestedAuthorIdsSpec(params.authors, ActiveStatusFilter.EITHER);
		}

		protected String getFilterProjSpec(String sourceName) {
	    	return RpcFactory.getRequestedProjectSpec(params.projects);
	    }

		/**
		 * Returns only the first non-blank item of the comma-separated raw "scope" value,
		 * untrimmed. For example, " , title,body" splits into " ", " title" and "body", and "
		 * title" is returned. A null, blank or all-blank value gives null.
		 */
		protected String getFirstRequestedField(String sourceName) {
			String fieldNames = params.props.get(sourceName, "scope");
			if(StringUtils.isBlank(fieldNames)) {
				return null;
			}
			for(String fieldName : fieldNames.split(",")) {
				if(StringUtils.isNotBlank(fieldName)) {
					return fieldName;
				}
			}
			return null;
		}

	}
	
	/**
	 * Shared by getQuery, getOriginalParameters, toString and every find run through
	 * entryMatches2entryDetailsMatches.
	 */
	protected final EntryQueryParametersToUnifiedSearchQueryAdapter<T, Q, O> query;
	final protected Function<UnifiedSearchResult<? extends Entry>, T> entryResult2details;

	protected AbstractGwtEntrySearch(final EntryQueryParametersToUnifiedSearchQueryAdapter<T, Q, O> query, final Function<UnifiedSearchResult<? extends Entry>, T> entryResult2details) {
		this.query = query;
		this.entryResult2details = entryResult2details;
	}

    @Override public final String toString() {
    	return getClass().getSimpleName() + " using " + query;
    }
    
	@Override public final UnifiedSearchQuery getQuery() { return query; }

	/**
	 * The context is ignored; the same converter given to the constructor is returned.
	 */
	@Override public final Function<? super UnifiedSearchResult<? extends Entry>, ? extends T> getResultToGwtObject(Context context) {
		return entryResult2details;
	}

	@Override public final Q getOriginalParameters() {
		return query.getOriginalParameters();
	}
	
	/**
	 * Runs the shared query against the given source and converts each result with
	 * entryResult2details. No result cap is applied here, so callers limit the iterator
	 * themselves.
	 */
	protected final ScoredResultIterator<T> entryMatches2entryDetailsMatches(UnifiedSearchSource<? extends Entry> source) {
		return new UnifiedSearchResultConvertingIterator<>(source.find(query), entryResult2details, 0);
	}
	
}
