package tsi.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfigurationException;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.TractionRuntimeException;
import com.bralatix.sdk.file.TempFile;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.NativeTypeConversion;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.SdlEvaluator;
import com.bralatix.sdk.util.JavaFileUtil;
import com.bralatix.sdk.util.PropertiesUtil;
import com.bralatix.sdk.util.SingleThreadPrintWriter;
import com.bralatix.sdk.util.log.Debug;

import core.traction.Engine;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.apache.commons.lang3.StringUtils;

import tsi.file.CacheableFile;

/**
 * Template element that renders an SDL template into generated files named prefix + three-digit
 * serial + extension, and reads back the settings stored in such files.
 */
public class FileTemplate_ extends ConfiguredElement {
	/**
	 * The extension of generated files.
	 */
	public static final String PROP_FILE_EXTENSION = "file_extension";
	
	
	/**
	 * The SDL template used to save the data.
	 */
	public static final String PROP_SDL = "sdl";
	
	
	public static final String PROP_SETTINGS = "settings";
	
	
	public static final String PROP_CONTROLS = "controls";
	
	
	public static final String PROP_COLLECTIONS = "collections";
	
	/**
	 * Key under which the encoding technique is stored in the saved
	 * template data.
	 */
	public static final String __ENCODING_TECHNIQUE = "__et";
	/**
	 * Generated names carry exactly this many digits between prefix and extension, e.g.
	 * report042.xml.
	 */
	private static final int SERIAL_NUMBER_DIGITS = 3;
	
	
	/**
	 * Parses and tests the serial number in a generated file name; subclasses decide where the
	 * digits sit. Non-matching names give -1 or false rather than an exception.
	 */
	private static abstract class AbstractFileNameToSerialNumber implements ToIntFunction<String>,
		Predicate<String>
	{
		/**
		 * Includes the leading '.'.
		 */
		protected final String suffix;
		
		/**
		 * Callers must ensure start + SERIAL_NUMBER_DIGITS <= fileName.length(), since charAt is
		 * not guarded. Digits are stored least significant first, so "042" becomes {2, 4, 0}. Any
		 * non-digit gives null.
		 */
		protected static final int[] getSerialNumberDigits(final String fileName,
			final int start)
		{
			final int[] digits = new int[SERIAL_NUMBER_DIGITS];
			int nextDigitIndex = 2;
			final int end = start + SERIAL_NUMBER_DIGITS;
			for (int i = start; i < end; i++) {
				final char c = fileName.charAt(i);
				final int nextDigit = getNextDigit(c);
				if (nextDigit == -1) {
					/*
					 * Can't find serial number. This file isn't a
					 * generated one.
					 */
					return null;
				}
				digits[nextDigitIndex--] = nextDigit;
			}
			return digits;
		}
		
		protected static final boolean hasSerialNumberDigits(final String fileName,
			final int start)
		{
			final int end = start + SERIAL_NUMBER_DIGITS;
			for (int i = start; i < end; i++) {
				final char c = fileName.charAt(i);
				final int nextDigit = getNextDigit(c);
				if (nextDigit == -1) {
					/*
					 * Can't find serial number. This file isn't a
					 * generated one.
					 */
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Only ASCII '0' to '9' count; every other character, including digits of other scripts,
		 * yields -1.
		 */
		protected static final int getNextDigit(final char c)
		{
			final int nextDigit;
			switch (c) {
				case '0':
					nextDigit = 0;
					break;
				case '1':
					nextDigit = 1;
					break;
				case '2':
					nextDigit = 2;
					break;
				case '3':
					nextDigit = 3;
					break;
				case '4':
					nextDigit = 4;
					break;
				case '5':
					nextDigit = 5;
					break;
				case '6':
					nextDigit = 6;
					break;
				case '7':
					nextDigit = 7;
					break;
				case '8':
					nextDigit = 8;
					break;
				case '9':
					nextDigit = 9;
					break;
				default:
					nextDigit = -1;
					break;
			}
			return nextDigit;
		}
		
		/**
		 * suffix always starts with '.', so "xml" becomes ".xml".
		 */
		private AbstractFileNameToSerialNumber(final String extension)
		{
			this.suffix = "." + extension;
		}
		
		@Override
		public final int applyAsInt(final String fileName)
		{
			final int[] digits = getSerialNumberDigits(fileName);
			if (digits == null) {
				return -1;
			}
			// Weights grow with the index because digits are stored least significant first: {2,
			// 4, 0} gives 2*1 + 4*10 + 0*100 = 42.
			int tens = 1;
			int result = 0;
			for (int i = 0; i < SERIAL_NUMBER_DIGITS; i++) {
				result += tens * digits[i];
				tens *= 10;
			}
			return result;
		}
		
		@Override
		public final boolean test(final String fileName)
		{
			return hasSerialNumberDigits(fileName);
		}
		
		protected abstract int[] getSerialNumberDigits(String fileName);
		
		protected abstract boolean hasSerialNumberDigits(String fileName);
	}
	
	/**
	 * Matches only prefix + three digits + suffix: prefix "report" and extension "xml" match
	 * "report042.xml" but not "report42.xml" or "report1042.xml". name must be non-null here;
	 * getFileNameToSerialNumber sends null names to the extension-only matcher.
	 */
	private static final class FullFileNameToSerialNumber extends AbstractFileNameToSerialNumber
	{
		private final int fullLength;
		private final String prefix;
		private final int prefixLen;
		
		private FullFileNameToSerialNumber(final String name, final String extension)
		{
			super(extension);
			this.prefix = name;
			this.prefixLen = StringUtils.length(name);
			this.fullLength = name.length() + SERIAL_NUMBER_DIGITS + suffix.length();
		}
		
		@Override
		public final String toString()
		{
			return "Matching: " + prefix + "[NNN]" + this.suffix;
		}
		
		/*
		 * @see tsi.config.FileTemplate_.AbstractFileNameToSerialNumber#
		 * getSerialNumberDigits(java.lang.String)
		 */
		@Override
		protected final int[] getSerialNumberDigits(final String fileName)
		{
			// isBasicMatch has fixed the length, so the digit scan at prefixLen stays inside the
			// string.
			if (!isBasicMatch(fileName)) {
				return null;
			}
			return getSerialNumberDigits(fileName, prefixLen);
		}
		
		/*
		 * @see tsi.config.FileTemplate_.AbstractFileNameToSerialNumber#
		 * hasSerialNumberDigits(java.lang.String)
		 */
		@Override
		protected final boolean hasSerialNumberDigits(final String fileName)
		{
			if (!isBasicMatch(fileName)) {
				return false;
			}
			return hasSerialNumberDigits(fileName, prefixLen);
		}
		
		private final boolean isBasicMatch(final String fileName)
		{
			// StringUtils.length gives 0 for a null fileName, so null fails the length test before
			// startsWith is reached.
			if (StringUtils.length(fileName) != this.fullLength
				|| !fileName.startsWith(prefix)
				|| !fileName.endsWith(suffix))
			{
				/*
				 * Not even the right length or other than the digits
				 * doesn't match the full file name format [file 
				 * name][NNN][suffix]
				 */
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Matches any name ending in three digits plus suffix, with at least one character before the
	 * digits.
	 */
	private static final class ExtensionOnlyFileNameToSerialNumber extends AbstractFileNameToSerialNumber
	{
		private final int suffixLength;
		private final int minLength;
		
		private ExtensionOnlyFileNameToSerialNumber(final String extension)
		{
			super(extension);
			this.suffixLength = suffix.length();
			// One character before the digits is required: for "xml" the suffix is ".xml" and
			// minLength is 8, so "a042.xml" matches and "042.xml" does not.
			this.minLength = SERIAL_NUMBER_DIGITS + 1 + this.suffixLength;
		}
		
		@Override
		public final String toString()
		{
			return "Matching: *[NNN]" + this.suffix;
		}
		
		@Override
		protected final int[] getSerialNumberDigits(final String fileName)
		{
			final int digitsEndIndex = getSerialNumberDigitsCandidatesEnd(fileName);
			if (digitsEndIndex == -1) {
				return null;
			}
			return getSerialNumberDigits(fileName, digitsEndIndex -
				SERIAL_NUMBER_DIGITS);
		}
		
		@Override
		protected final boolean hasSerialNumberDigits(final String fileName)
		{
			final int digitsEndIndex = getSerialNumberDigitsCandidatesEnd(fileName);
			if (digitsEndIndex == -1) {
				return false;
			}
			return hasSerialNumberDigits(fileName, digitsEndIndex - SERIAL_NUMBER_DIGITS);
		}
		
		private final int getSerialNumberDigitsCandidatesEnd(final String fileName)
		{
			final int nameLength = StringUtils.length(fileName);
			if (nameLength < this.minLength || !fileName.endsWith(this.suffix)) {
				/*
				 * Too short or doesn't end with the suffix, so it
				 * doesn't match the generated file format.
				 */
				return -1;
			}
			// Index just past the last digit; the digits occupy the three characters before it.
			return nameLength - this.suffixLength;
		}
	}
	
	/**
	 * @param name The prefix of the file before the digits.
	 * @param extension The suffix extension of the file (without the '.').
	 * @return A function that returns the serial number suffix for a given
	 * file name. Returns <code>-1</code> if no serial number suffix can be
	 * found.
	 */
	public static final ToIntFunction<String> getGeneratedElementFileNameToSerialNumber(
		final String name,
		final String extension)
	{
		return getFileNameToSerialNumber(name, extension);
	}
	
	/**
	 * @param name The prefix of the file before the digits.
	 * @param extension The suffix extension of the file (without the '.').
	 * @return A predicate that returns <code>true</code> if a
	 * serial number suffix can be found, and the file therefore appears to be 
	 * a generated file.
	 */
	public static final Predicate<String> getGeneratedElementFileNameMatcher(
		final String name,
		final String extension)
	{
		return getFileNameToSerialNumber(name, extension);
	}
	
	/**
	 * @param extension The suffix extension of the file (without the '.').
	 * @return A function that returns the serial number suffix for a given
	 * file name. Returns <code>-1</code> if no serial number suffix can be
	 * found.
	 */
	public static final ToIntFunction<String> getGeneratedElementFileNameToSerialNumberForExtension(
		final String extension)
	{
		return getFileNameToSerialNumber(null, extension);
	}
	
	/**
	 * @param extension The suffix extension of the file (without the '.').
	 * @return A predicate that returns <code>true</code> if a
	 * serial number suffix can be found, and the file therefore appears to be 
	 * a generated file.
	 */
	public static final Predicate<String> getGeneratedElementFileNameExtensionMatcher(
		final String extension)
	{
		return getFileNameToSerialNumber(null, extension);
	}
	
	/**
	 * A null name selects the extension-only matcher; extension is required. Each call builds a
	 * new matcher.
	 */
	private static final AbstractFileNameToSerialNumber getFileNameToSerialNumber(
		final String name,
		final String extension)
	{
		Objects.requireNonNull(extension, "extension");
		if (name == null) {
			return new ExtensionOnlyFileNameToSerialNumber(extension);
		}
		return new FullFileNameToSerialNumber(name, extension);
	}
	
	/**
	 * @param generatedFileDirectoryPath The path to the directory where
	 * generated files are to be stored.
	 * @param name The prefix of the file before the digits.
	 * @param extension The suffix extension of the file (without the '.').
	 * @param createContainingDirectory Whether to create the directory 
	 * into which the generated file then will go.
	 * @return The path of the next generated file, numbered one above the
	 * highest serial number found in the directory and in the plugin roots.
	 * @throws TractionRuntimeException if the containing directory can't be
	 * created, or its serial numbers are used up.
	 */
	private static final String getNextGeneratedFilePath(
		final String generatedFileDirectoryPath,
		final String name,
		final String extension,
		final boolean createContainingDirectory)
	{
		// Only the parent directory of this path is used; its file name part is never read.
		final String filePath = generatedFileDirectoryPath + File.separator +
			name + "999." + extension;
		//mapped to a path on the local operating system
		File generatedFileDirectory = Engine.config.getMappedSystemFile(filePath).getParentFile();
		// The directory is created only when asked; otherwise a missing one contributes no serial
		// numbers.
		if (createContainingDirectory) {
			if (!generatedFileDirectory.exists()) {
				try {
					/*
					 * even if mkdirs failed returning false, the directory
					 * may have been created by another thread/process, if so,
					 * it should exist...
					 */
					if (!generatedFileDirectory.mkdirs()) {
						if (!generatedFileDirectory.exists()) {
							throw new TractionRuntimeException("Failed to create required "
								+ generatedFileDirectory + " folder.");
						}
					}
				} catch (SecurityException e) {
					Debug.logError(
						e,
						"Can't create " + generatedFileDirectory + " for generated files");
					throw new TractionRuntimeException("Failed to create required " +
						generatedFileDirectory + " folder.");
				}
			}
		}
		final ToIntFunction<String> fileName2serialNumber =
			FileTemplate_.getGeneratedElementFileNameToSerialNumber(name, extension);
		// Starting at 0 makes the first file 001; non-matching names return -1 and never raise the
		// maximum.
		int maxSerialNumber = 0;
		maxSerialNumber = getMaxSerialNumber(
			maxSerialNumber,
			generatedFileDirectory,
			fileName2serialNumber);
		
		// The same relative directory under every plugin root is scanned too, so the new number is
		// above those files as well.
		for (final File pluginRoot : ConfigurationUtils.getPluginRoots()) {
			maxSerialNumber = getMaxSerialNumber(
				maxSerialNumber,
				new File(pluginRoot, generatedFileDirectoryPath),
				fileName2serialNumber);
		}
		
		// Example: a highest serial of 41 gives "042". Past 999 no file name would match, so the
		// same path would come back on every call.
		String serialNumberDigitsStr =
			StringUtils.leftPad(String.valueOf(maxSerialNumber + 1), SERIAL_NUMBER_DIGITS, '0');
		if (serialNumberDigitsStr.length() > SERIAL_NUMBER_DIGITS) {
			throw new TractionRuntimeException("No serial number is left for another generated file in "
				+ generatedFileDirectory + ".");
		}
		return generatedFileDirectoryPath + File.separator + name + serialNumberDigitsStr + '.' +
			extension;
	}
	
	private static final int getMaxSerialNumber(
		int currentMaxSerialNumber,
		File dir,
		final ToIntFunction<String> fileName2serialNumber)
	{
		// dir.list() returns null when dir is missing or not a directory; the overload below then
		// keeps the current maximum.
		return getMaxSerialNumber(currentMaxSerialNumber, dir.list(), fileName2serialNumber);
	}
	
	@VisibleForTesting
	static final int getMaxSerialNumber(
		int currentMaxSerialNumber,
		String[] fileNames,
		final ToIntFunction<String> fileName2serialNumber)
	{
		if (fileNames == null) {
			return currentMaxSerialNumber;
		}
		
		for (final String fileName : fileNames) {
			int valNNN = fileName2serialNumber.applyAsInt(fileName);
			if (currentMaxSerialNumber < valNNN) {
				currentMaxSerialNumber = valNNN;
			}
		}
		return currentMaxSerialNumber;
	}
	
	public static final boolean usesPropertiesEncoding(
		final Map<String, String> settingValues)
	{
		// settingValues must be non-null; a missing __ENCODING_TECHNIQUE entry counts as no
		// properties encoding.
		return usesPropertiesEncoding(settingValues.get(__ENCODING_TECHNIQUE));
	}
	
	public static final boolean usesPropertiesEncoding(
		final String encodingTechnique)
	{
		// A null technique gives false.
		if ("properties".equals(
			encodingTechnique))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the settings written by save, found between the first "{{" and the last "}}" of the
	 * file at path. A blank path, an unreadable file or a missing marker gives an empty immutable
	 * map. Values are decoded only when the stored __ENCODING_TECHNIQUE is "properties", matching
	 * how save encoded them.
	 */
	public static final Map<String, String> getTemplateSettings(final String path)
	{
		final String templateSettingsSerialization = getTemplateSettingsSerialization(path);
		if (StringUtils.isBlank(templateSettingsSerialization)) {
			return ImmutableMap.of();
		}
		Map<String, String> settingValues = new HashMap<>();
		NativeTypeConversion.string2map(
			templateSettingsSerialization,
			settingValues);
		boolean usePropertiesEncoding = usesPropertiesEncoding(settingValues);
		final ImmutableMap.Builder<String, String> imm = ImmutableMap.builder();
		for (Map.Entry<String, String> e : settingValues.entrySet()) {
			final String key = e.getKey();
			String value = e.getValue();
			if (usePropertiesEncoding) {
				value = decodePropertyValue(key, value, path);
			}
			imm.put(key.intern(), value.intern());
		}
		return imm.build();
	}
	
	private static final String getTemplateSettingsSerialization(final String path)
	{
		final String fileContent = getFileContent(path);
		// Using the first opening and the last closing marker keeps any "}}" inside the settings
		// text; a marker missing on either side gives "" rather than partial text.
		int open = fileContent.indexOf("{{");
		if (open == -1) {
			return "";
		}
		//skip past the opening '{{'
		open += 2;
		final int close = fileContent.lastIndexOf("}}");
		if (close == -1) {
			return "";
		}
		return fileContent.substring(open, close);
	}
	
	private static final String getFileContent(final String path)
	{
		if (StringUtils.isBlank(path)) {
			return "";
		}
		// Read failures are logged and treated as empty content, so callers see no settings
		// instead of an exception.
		try {
			return getUtfContents(path);
		} catch (IOException e) {
			Debug.logError(
				e,
				"Unexpected error attempting to read the template settings from the file " +
					path);
			return "";
		}
	}
	
	private static final String decodePropertyValue(
		final String key,
		final String value,
		final String path)
	{
		// A value that fails to decode is kept as stored, with a warning, so one bad entry doesn't
		// drop the others.
		try {
			return PropertiesUtil.decodeFromPropertiesFile(value);
		} catch (final RuntimeException dre) {
			Debug.logWarning(
				"There was an error decoding the setting value [" + key + '=' + value +
					"] from the file " +
					path +
					". This could be fixed by editing the file and correcting this name/value pair's encoding.");
			return value;
		}
	}
	
	private static final String getUtfContents(final String path)
		throws IOException
	{
		// A temp file registered for path takes precedence over the file on disk.
		final TempFile tempFile = Engine.files.getExistingTempFile(path);
		if (tempFile != null) {
			return tempFile.readString(StandardCharsets.UTF_8);
		}
		return Files.readString(new File(path).toPath(), StandardCharsets.UTF_8);
	}
	
	protected volatile String generatedFileDirectoryPath = null;
	
	protected volatile String templateDirectoryPath = null;
	
	/**
	 * @see #setGeneratedFileDirectoryPath(String)
	 */
	public String getGeneratedFileDirectoryPath() {
		return generatedFileDirectoryPath;
	}
	
	/**
	 * @see #getGeneratedFileDirectoryPath()
	 */
	public void setGeneratedFileDirectoryPath(final String generatedFileDirectoryPath) {
		this.generatedFileDirectoryPath = generatedFileDirectoryPath;
	}
	
	/**
	 * @see #setTemplateDirectory(String)
	 */
	public String getTemplateDirectoryPath() {
		return templateDirectoryPath;
	}
	
	/**
	 * @see #getTemplateDirectoryPath()
	 */
	public void setTemplateDirectory(final String templateDirectoryPath) {
		this.templateDirectoryPath = templateDirectoryPath;
	}
	
	/**
	 * @return {@link #PROP_FILE_EXTENSION}
	 */
	public String getExtension() {
		// Defaults to "properties" when file_extension is unset.
		return SimpleProperties.loadString(
			getConfiguration(),
			PROP_FILE_EXTENSION,
			"properties");
	}
	
	/**
	 * @return {@link #PROP_SDL}
	 */
	public String getSdlTemplate() {
		return SimpleProperties.loadString(getConfiguration(), PROP_SDL, null);
	}
	
	/**
	 * Getter for <code>settings</code> property.
	 * @return {@link #PROP_SETTINGS}
	 */
	public String getSettings() {
		return SimpleProperties.loadString(getConfiguration(), PROP_SETTINGS);
	}
	
	/**
	 * Getter for <code>controls</code> property.
	 * @return {@link #PROP_CONTROLS}
	 */
	public String getControls() {
		return SimpleProperties.loadString(getConfiguration(), PROP_CONTROLS);
	}
	
	/**
	 * Getter for <code>collections</code> property.
	 * @return {@link #PROP_COLLECTIONS}
	 */
	public String getCollections() {
		return SimpleProperties.loadString(getConfiguration(), PROP_COLLECTIONS);
	}
	
	/**
	 * @return {@link #getTemplateDirectoryPath()} + 
	 * {@link File#separator} + {@link #getName()} + ".template". 
	 */
	@Override
	public String getPath() {
		return this.templateDirectoryPath + File.separator + getName() +
			".template";
	}
	
	/**
	 * @param name The name of the generated file, without extension.
	 * @return The path of the given generated file based on
	 * {@link #getGeneratedFileDirectoryPath()} and {@link #getExtension()}.
	 * @see #getElementFile(String)
	 */
	public String getElementPath(final String name)
	{
		return generatedFileDirectoryPath + File.separator + name +
			"." + getExtension();
	}
	
	/**
	 * @param name The name of the generated file, without extension.
	 * @return The file found for the path returned by
	 * {@link #getElementPath(String)}.
	 */
	public File getElementFile(final String name)
	{
		return Engine.config.findFile(
			getElementPath(name),
			ConfigurationSearchScope.HOME_AND_ROOT);
	}
	
	@Override
	public Map<String, String> getSettingValues()
	{
		return null;
	}
	
	/**
	 * @param inDirectory The path to the directory where
	 * generated files are to be stored.
	 * @return The path of the next generated file in the given directory.
	 * @throws TractionRuntimeException if the containing directory can't be
	 * created, or its serial numbers are used up.
	 */
	public String getNextGeneratedFilePath(final String inDirectory)
	{
		// The prefix comes from the file_name property, defaulting to this element's name; the
		// directory is created only for templates from a plugin.
		return getNextGeneratedFilePath(
			inDirectory, SimpleProperties.loadString(getConfiguration(), "file_name", getName()),
			getExtension(),
			isFromPlugin());
	}
	
	public String getNextGeneratedFilePath() {
		return getNextGeneratedFilePath(generatedFileDirectoryPath);
	}
	
	public File getNextGeneratedFile()
	{
		return Engine.config.getMappedSystemFile(getNextGeneratedFilePath());
	}
	
	/**
	 * Unsorted request for generated files with this extension that does not require them to be
	 * selectable or browsable.
	 */
	private final FileTemplateFactory_.Request<ConfigFile> getRecompileRequest()
	{
		return new FileTemplateFactory_.SimpleDefaultFilterRequest<ConfigFile>(
			getGeneratedFileDirectoryPath(),
			getExtension(),
			getTemplateDirectoryPath(),
			ConfigFile.class,
			ConfigFile.class)
		{

			@Override
			public final boolean shouldSort() {
				return false;
			}
			
			@Override
			public final boolean requireSelectable() {
				return false;
			}
			
			@Override
			public final boolean requireBrowsable() {
				return false;
			}
		};
	}
	
	public FileTemplate_(final Configuration config) {
		super(config);
	}
	
	/**
	 * The hash is stored after each rewrite so it matches the new content; it is stored even for
	 * files whose template differs and were left unchanged.
	 */
	public void recompile(Context context, FileTemplateFactory_ factory) throws IOException {
		for (ConfiguredElement each : factory.getFiles(getRecompileRequest())) {
			this.recompile(context, each);
			factory.storeHash(new File(each.getPath()));
		}
	}
	
	public void recompile(Context context, FileTemplateFactory_ factory, File file) throws IOException {
		String name = file.getName();
		// Strips "." plus the extension without checking it is there: "report042.xml" with
		// extension "xml" gives "report042"; a name no longer than that is kept whole.
		int extlen = getExtension().length() + 1;
		if (name.length() > extlen) name = name.substring(0, name.length() - extlen);
		ConfiguredElement compiled =
			factory.getFile(
				getGeneratedFileDirectoryPath(), name, '.' + getExtension(), 
				getTemplateDirectoryPath());
		// A file the factory can't resolve is skipped without error.
		if (compiled != null) {
			recompile(context, compiled);
			factory.storeHash(new File(compiled.getPath()));
		}
	}
	
	private void recompile(
		final Context context,
		final ConfiguredElement element)
		throws IOException
	{
		String template = element.getTemplateName();
		// Only elements generated from this template are rewritten, using their own stored setting
		// values.
		if (getName().equals(template)) {
			save(
				context,
				new File(element.getPath()),
				SimpleProperties.asGetProperty(element.getSettingValues()));
		}
	}
	
	/**
	 * Process a template file into the given file, using the whole store
	 * of values.
	 *
	 * @param context the Context of the module
	 * @param generatedFile the File which we wish to save data into
	 * @param values values of properties that may be available during processing
	 * @throws IOException  
	 */
	public void save(Context context, File generatedFile, GetProperty values)
		throws IOException
	{
		save(
			context,
			generatedFile,
			values,
			false);
	}
	
	/**
	 * Process a template file, using either the local store of values, or 
	 * if that can't be retrieved or isn't wanted, then the whole store
	 *
	 * @param context the Context of the module
	 * @param generatedFile the File which we wish to save data into
	 * @param values values of properties that may be available during processing
	 * @param useLocalStore whether to use local data store
	 * @throws IOException  
	 */
	public void save(
		final Context context,
		final File generatedFile,
		final GetProperty values,
		final boolean useLocalStore)
		throws IOException
	{
		// The evaluator is built before the output file is opened, so a missing or invalid
		// template throws before the file is touched.
		SdlEvaluator eval = getSdlEvaluator(context);
		// The writer is closed before the cached copy is expired, so a reload sees the complete
		// file; if saving throws, the cache entry is not expired.
		try (PrintWriter out = JavaFileUtil.getBufferedUtf8PrintWriter(generatedFile))
		{
			save(
				eval,
				out,
				values,
				useLocalStore);
		}
		/*
		 * Mark any cached version of the generated file as expired.
		 */
		CacheableFile.expire(generatedFile);
	}
	
	/**
	 * Process a template file, using the whole store of values.
	 *
	 * @param context the Context of the module
	 * @param out the Writer to use in writing the data (not closed by this
	 * method, must be closed by the caller)
	 * @param values values of properties that may be available during processing
	 * @throws IOException
	 */
	public void save(Context context, Writer out, GetProperty values) throws IOException {
		save(context, out, values, false);
	}
	
	/**
	 * Process a template file, using either the local store of values, or 
	 * if that can't be retrieved or isn't wanted, then the whole store
	 *
	 * @param context the Context of the module
	 * @param out the Writer to use in writing the data (not closed by this
	 * method, must be closed by the caller)
	 * @param values values of properties that may be available during processing
	 * @param useLocalStore whether to use local data store
	 * @throws IOException  
	 */
	public void save(
		final Context context,
		final Writer out,
		final GetProperty values,
		final boolean useLocalStore)
		throws IOException
	{
		SdlEvaluator eval = getSdlEvaluator(context);
		save(
			eval,
			out,
			values,
			useLocalStore);
	}
	
	private final SdlEvaluator getSdlEvaluator(final Context context) throws ConfigurationException {
		// A missing sdl property is reported as a configuration error naming this template's path.
		String templateSpec = getSdlTemplate();
		if (templateSpec == null) {
			throw new ConfigurationException(
				"No template file specification for " +
					getPath() +
					'.');
		}
		SdlEvaluator eval = context.getSdlFactory().createSdlEvaluator(
			context,
			templateSpec);
		if (!eval.isValid()) {
			throw new ConfigurationException(
				"Error in evaluating " +
					getPath() +
					". Could not find an SDL template matching " +
					templateSpec);
		}
		return eval;
	}
	
	/**
	 * Note: Does not close out.
	 */
	private final void save(
		final SdlEvaluator eval,
		final Writer out,
		final GetProperty values,
		final boolean useLocalStore)
		throws IOException
	{
		PrintWriter pw;
		// A PrintWriter is used as is; other writers are wrapped. Either way out stays open for
		// the caller.
		if (out instanceof PrintWriter) {
			pw = (PrintWriter) out;
		} else {
			/*
			 * Wrap it in a PrintWriter; it is flushed but not closed below.
			 */
			pw = SingleThreadPrintWriter.createInstance(out);
		}
		try {
			save(
				eval,
				pw,
				values,
				useLocalStore);
		} finally {
			// Flushing in finally pushes partial output into out even when evaluation throws.
			pw.flush();
		}
	}
	
	/**
	 * Note: Does not close out.
	 */
	private final void save(
		final SdlEvaluator eval,
		final PrintWriter out,
		final GetProperty values,
		final boolean useLocalStore)
		throws IOException
	{
		Scope scope = eval.getScope();
		// Keys listed in encoding_exceptions get the raw value in the SDL scope while
		// template_data still stores the encoded value.
		final HashSet<String> encoding_exceptions = new HashSet<>();
		SimpleProperties.loadList(
			getConfiguration(),
			"encoding_exceptions",
			encoding_exceptions,
			1);
		final String encodingTechnique = SimpleProperties.loadString(
			getConfiguration(),
			"encoding_technique");
		final boolean usePropertiesEncoding = usesPropertiesEncoding(encodingTechnique);
		GetProperty saveValues = values;
		// Any failure fetching the local store is logged and the whole store is used instead.
		if (useLocalStore) {
			try {
				saveValues = values.getLocals();
			} catch (Exception e) {
				Debug.logWarning(Debug.file, 
					e,
					"Unexpected problem attempting to retrieve a local store as a GetProperty2 (using whole store instead)");
			}
		}
		HashMap<String, String> data = new HashMap<>();
		for (String key : saveValues.getPropertyNames()) {
			String dataval;
			String scopeval;
			final String val = saveValues.getProperty(key);
			// Null values are skipped entirely: neither stored in template_data nor set in the
			// scope.
			if (val == null) {
				continue;
			}
			if (usePropertiesEncoding) {
				dataval =
					PropertiesUtil.encodeForPropertiesFile(val, false);
				if (encoding_exceptions.contains(key)) {
					scopeval = val;
				} else {
					scopeval = dataval;
				}
			} else {
				dataval = val;
				scopeval = val;
			}
			data.put(key, dataval);
			scope.setVariable(
				key,
				scopeval);
		}
		// Added after the loop so these entries override any same-named values.
		// getTemplateSettings reads __ENCODING_TECHNIQUE to decide whether to decode; it is null
		// when encoding_technique is unset.
		data.put(__ENCODING_TECHNIQUE, encodingTechnique);
		data.put("__template", getName());
		SpecialConfigurationProperty.removeNormalMetaDataProperties(data);
		SimpleProperties.saveMap(scope, "template_data", data);
		// rawvalues is always the full store passed in, even when the local store fed
		// template_data.
		scope.setVariable("rawvalues", values);
		//processing the template through SDL and writing it to the given writer
		eval.eval(out);
	}
}
