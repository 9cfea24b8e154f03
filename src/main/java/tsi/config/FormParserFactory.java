package tsi.config;

import com.bralatix.sdk.CannotInitializeException;
import com.bralatix.sdk.FormParser;
import com.bralatix.sdk.form.StandardFormParser;
import com.bralatix.sdk.http.TractionRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the form parser configurations loaded from the forms directory, keyed by configuration
 * name. Once the constructor returns, the map always has an entry for STANDARD_FORM.
 */
public final class FormParserFactory extends AbstractConfiguredElementFactory {
  public static final String FORMS_DIR = "forms";
  public static final String STANDARD_FORM = "standard";

  public static FormParserFactory createInstance(String configDirectoryPath) {
    return new FormParserFactory(configDirectoryPath);
  }

  /**
   * For example, "/cfg" becomes "/cfg/forms", joined with the platform's separator.
   */
  private static final String getFormParserConfigurationDirectoryPath(String configurationDirectoryPath) {
    return configurationDirectoryPath + File.separator + FORMS_DIR;
  }

  private static final String PROP_NAME_FORM_PARSER_CONFIG = "formparser_config";
  private static final String PROP_NAME_FORM_PARSER_CREATOR = "creator";

  private static final ObjectCreator<FormParserConfig> getFormParserConfigCreator() {
    return DefaultConfiguredElementCreator.createInstance(FormParserConfig.class,FormParserConfig.class,PROP_NAME_FORM_PARSER_CREATOR);
  }

  private final Map<String,FormParserConfig> name2form = new HashMap<String,FormParserConfig>();

  private FormParserFactory(String configDirectoryPath) {
    super(configDirectoryPath);

    // Configure forms.
    
    // Load all configuration data for external form parsers.
    initLoader().createConfiguredObjects(
        SimplestConfigurationSearchParameters.withDefaultOptions(getFormParserConfigurationDirectoryPath(configDirectoryPath)),
        NormalConfigurationCreator.withNoDefaults(),
        getFormParserConfigCreator(),
        name2form);
    
    // If the standard form parser configuration is missing, create it for the StandardFormParser class.
    if (!name2form.containsKey(STANDARD_FORM)) {
      // Create a single property configuration for the standard form parser.
      FormParserConfig standard = initLoader().createConfiguredObject(
          STANDARD_FORM,
          Collections.singletonMap("class",StandardFormParser.class.getName()),
          NormalConfigurationCreator.withNoDefaults(),
          getFormParserConfigCreator());
      // Failing here keeps the rule that STANDARD_FORM is always present. getDefaultFormParser and
      // the fallback in getFormParser look it up without a null check.
      if (standard==null) {
        throw new CannotInitializeException("The standard FormParser configuration could not be loaded and/or a suitable StandardFormParser could not be validated.");
      }
      
      // Store the created configuration object.
      name2form.put(STANDARD_FORM,standard);
    }
  }

  /**
   * Get a form parser for the supplied request based on the request parameter 
   * named {@code form}. This method will return the form 
   * parser configuration for the {@linkplain FormParserFactory#STANDARD_FORM 
   * standard form parser} if no configuration is found for the value of the
   * {@code form} parameter.
   * 
   * @param req
   *          the {@linkplain TractionRequest request} to get a
   *          {@linkplain FormParser form parser} for.
   * 
   * @return the {@linkplain FormParser form parser}.
   */
  public final FormParser getFormParser(TractionRequest req) {
    req.getParameter("form");
    // The form name passed on is the value from the request data; the result of the getParameter
    // call above is not used.
    return getFormParser(req, req.getRequestData().getValue("form"));
  }

  /**
   * Get a form parser for the supplied request and forms variable. This method
   * will return the form parser configuration for the
   * {@linkplain FormParserFactory#STANDARD_FORM standard form parser} if there
   * is no configuration for the supplied {@code form} value.
   * 
   * @param req
   *          the {@linkplain TractionRequest request} to get a
   *          {@linkplain FormParser form parser} for.
   * 
   * @param form
   *          an explicit value for the {@code form} request parameter.
   * 
   * @return the {@linkplain FormParser form parser}.
   */
  public final FormParser getFormParser(TractionRequest req, String form) {
    return getFormParser(req, form, true);
  }

  /**
   * Get a form parser for the supplied request, forms variable, and default
   * form parser resolution flag.
   * 
   * @param req
   *          the {@linkplain TractionRequest request} to get a
   *          {@linkplain FormParser form parser} for.
   * 
   * @param form
   *          an explicit value for the {@code form} request parameter.
   * 
   * @param useDefault
   *          {@code true} if the
   *          {@linkplain FormParserFactory#STANDARD_FORM standard form parser}
   *          should be returned if there is no parser configuration for the
   *          supplied form variable, {@code false} if {@code null} should be
   *          returned when there is no configuration for the supplied form
   *          variable.
   * 
   * @return the {@linkplain FormParser form parser}. May be {@code null} when
   *         {@code useDefault} is {@code false}.
   */
  public final FormParser getFormParser(TractionRequest req,String form,boolean useDefault) {
    // A null form is looked up as the empty string, so the lookup never uses a null key.
    FormParserConfig creator = name2form.get(StringUtils.defaultString(form));
    
    if (creator==null) {
      if (useDefault) {
        // This cannot yield null, because the constructor guarantees a standard entry.
        creator = name2form.get(STANDARD_FORM);
      } else {
        return null;
      }
    }
    
    // Each call asks the configuration to build a parser for this request.
    return creator.createFormParser(this,req);
  }

  /**
   * There is no null check; this relies on the constructor having stored STANDARD_FORM.
   */
  public final FormParser getDefaultFormParser(TractionRequest req) {
    return name2form.get(STANDARD_FORM).createFormParser(this,req);
  }

}
