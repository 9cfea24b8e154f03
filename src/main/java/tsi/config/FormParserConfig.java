package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.FormParser;
import com.bralatix.sdk.form.StandardFormParser;
import com.bralatix.sdk.http.TractionRequest;
import com.bralatix.sdk.util.log.Debug;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.function.Function;

/**
 * Creates a FormParser per request through the configured class's (Configuration, TractionRequest)
 * constructor, which is looked up once when this config is built.
 */
public class FormParserConfig extends TemplatingConfiguredElement<FormParser>
{
	private final FormParserCreator creator;
	
	private final class FormParserCreator implements
		Function<TractionRequest, FormParser>
	{
		private final Constructor<? extends FormParser> constructor;
		
		private FormParserCreator(final Constructor<? extends FormParser> constructor)
		{
			this.constructor = constructor;
		}
		
		/*
		 * @see java.lang.Object#toString()
		 */
		@Override
		public final String toString()
		{
			return constructor.getDeclaringClass() + "::" + constructor;
		}
		
		/*
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public final boolean equals(final Object other)
		{
			// Creators are equal when they wrap the same constructor, even if they belong to
			// different configurations.
			if (other instanceof FormParserCreator) {
				return this.constructor.equals(((FormParserCreator)other).constructor);
			}
			return false;
		}
		
		/*
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public final int hashCode()
		{
			return Objects.hash(this.constructor);
		}
		
		/*
		 * @see java.util.function.Function#apply(java.lang.Object)
		 */
		@Override
		public final FormParser apply(final TractionRequest req)
		{
			try {
				return createImpl(req);
			} catch (final ConfigurationException e) {
				 /*
				  * Rethrown as is, not wrapped.
				  */
				throw e;
			} catch (final Exception e) {
				// Reflection wraps exceptions thrown by the constructor, so a
				// ConfigurationException cause is unwrapped and rethrown directly instead of being
				// wrapped again.
				if (e.getCause() instanceof ConfigurationException) {
					throw (ConfigurationException)e.getCause();
				}
				throw new ConfigurationException("Failed to create a " +
					FormParser.class.getSimpleName() + " from " +
					this.constructor, e);
			}
		}
		
		public final Class<? extends FormParser> getFormParserClass()
		{
			return this.constructor.getDeclaringClass();
		}
		
		private final FormParser createImpl(final TractionRequest req)
			throws InvocationTargetException, InstantiationException,
			IllegalAccessException
		{
			// Arguments follow the parameter types used for the lookup: the configuration first,
			// then the request.
			return this.constructor.newInstance(
				FormParserConfig.this.getConfiguration(),
				req);
		}
	}
	
	/**
	 * @param config A configuration.
	 */
	public FormParserConfig(final Configuration config)
	{
		super(config);
		// Class loading and constructor lookup happen once here rather than on every request.
		this.creator = new FormParserCreator(
			ObjectLoadingUtil.getConstructor(
				config,
				ObjectLoadingUtil.loadClass(
					config,
					FormParser.class),
				new Class[] {
					Configuration.class,
					TractionRequest.class}));
	}
	
	@Override
	public final Class<? extends FormParser> getObjectType()
	{
		return this.creator.getFormParserClass();
	}
	
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object other)
	{
		if (other instanceof FormParserConfig) {
			final FormParserConfig otherConfig = (FormParserConfig)other;
			if (Objects.equals(this.creator, otherConfig.creator)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		return Objects.hash(this.creator);
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString()
	{
		return super.toString() + ":" + this.creator;
	}
	
	/**
	 * Creates a new {@link FormParser} for the given request.
	 * @param factory The factory whose default parser is used if creation fails.
	 * @param req The request to parse.
	 * @return The configured {@link FormParser} for the given TractionRequest,
	 * or the factory's default one if it can't be created.
	 */
	public final FormParser createFormParser(
		final FormParserFactory factory,
		final TractionRequest req)
	{
		try {
			return this.creator.apply(req);
		} catch (final Exception e) {
			// When the configured class is already StandardFormParser, or this is the factory's
			// standard configuration itself, there is no fallback and the failure is rethrown as a
			// ConfigurationException; other classes are logged and replaced by the factory's
			// default parser.
			if (StandardFormParser.class.equals(this.creator.getFormParserClass())
				|| FormParserFactory.STANDARD_FORM.equals(getName())) {
				throw new ConfigurationException("Can't retrieve " +
					FormParser.class.getSimpleName() +
					" or replacement " +
					StandardFormParser.class.getSimpleName() + '.', e);
			}
			Debug.logError(
				e,
				"Failed to create " +
					FormParser.class.getSimpleName() +
					' ' +
					this.creator.getFormParserClass());
			/*
			 * Fall back to the factory's default parser.
			 */
			return factory.getDefaultFormParser(req);
		}
	}
}
