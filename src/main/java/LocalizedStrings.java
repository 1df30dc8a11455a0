import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * A simple utility class to read and parse strings from a properties file.
 * <ul>
 * <li>A handle to a bundle is obtained by calling
 * getBundle(baseName, uppercaseMenus)
 * <li>Only Strings can be read out of it
 * <li>A String can be read out by calling getString(propertyName), which will
 * return null if not found
 * <li>The bundle can be set up to automatically switch strings to
 * all-uppercase for the "menu.*" properties.
 * </ul>
 * The file is looked up as baseName_locale, then baseName_language and
 * finally baseName.
 */
public class LocalizedStrings
{
	private Hashtable entries = new Hashtable();
	private String locale = "";
	private boolean uppercaseMenus = false;

	/**
	 * Creates a new bundle and reads its properties.
	 */
	private LocalizedStrings(String baseName, String locale, boolean uppercaseMenus)
	{
		this.locale = locale;
		this.uppercaseMenus = uppercaseMenus;
		PuzzleReader reader = null;
		try {
			// Lookup order is full locale, then its first two characters, then the bare base name.
			// A missing resource fails when the reader is built, and the next name is then tried.
			String fileName = "/" + baseName + "_" + locale + ".properties";
			reader = new PuzzleReader(new InputStreamReader(getClass().getResourceAsStream(fileName)));
		} catch (Throwable e) {}
		if (reader == null) {
			try {
				// A locale shorter than two characters throws here, which falls through to the
				// base file.
				String shortLocale = locale.substring(0, 2);
				String fileName = "/" + baseName + "_" + shortLocale + ".properties";
				reader = new PuzzleReader(new InputStreamReader(getClass().getResourceAsStream(fileName)));
			} catch (Throwable e) {}
		}
		if (reader == null) {
			String fileName = "/" + baseName + ".properties";
			// This last attempt is not guarded, so a missing base file escapes the constructor.
			reader = new PuzzleReader(new InputStreamReader(getClass().getResourceAsStream(fileName)));
		}

		try {
			// A read error ends parsing quietly, and entries read so far are kept.
			while (true) {
				String property = reader.readLine();
                if (property == null) {
                    break;
                }
                if (property.startsWith("#")) {
                    continue;
                }
				// The split is at the first '=' with no trimming. Lines without '=' are skipped,
				// and a repeated key keeps its last value.
				int index = property.indexOf('=');
				if (index > -1) {
					String key = property.substring(0, index);
					String value = property.substring(index + 1, property.length());
					entries.put(key, value);
				}
			}
		} catch (Throwable t) {
		} finally {
            try {
                reader.close();
            } catch (Throwable t) {}
		}
	}

	/**
	 * Gets a String from the properties. Null is returned if nothing is found.
	 * @param name name of property
	 * @return value of property
	 */
	public String getString(String name)
	{
		String value = (String) entries.get(name);
		// Only values under menu. keys are uppercased, and only at lookup time.
		if (uppercaseMenus && value != null && name != null && name.startsWith("menu.")) {
			value = value.toUpperCase();
		}
		return value;
	}

	// cache of loaded bundles, kept for the lifetime of the application
	private static Hashtable cache = new Hashtable();

	/**
	 * Gets a suite of strings from localized .properties. Strings will be
	 * loaded into memory and cached, so later updates will not be reflected
	 * in the bundle until the application is restarted.
	 * @param baseName base name of property e.g. given the file ClassName_en.properties
	 * the baseName is "ClassName". locale is automatically added to the filename
	 * during the search.
	 * @param uppercaseMenus true if you want all values inside menu.* to be converted
	 * to uppercase.
	 * @return bundle instance, or null if the base name is null
	 */
	public static LocalizedStrings getBundle(String baseName, boolean uppercaseMenus)
	{
		if (baseName == null) {
			return null;
		}

		String locale = System.getProperty("microedition.locale");
		// MIDP reports locales with a hyphen, as in en-US. File names and cache keys use an
		// underscore.
		locale = (locale == null) ? "" : locale.replace('-', '_');
		String key = bundleName(baseName, locale);
		LocalizedStrings bundle = (LocalizedStrings) cache.get(key);
		// A cached bundle built with the other uppercase setting is rebuilt and replaces it in the
		// cache.
		if (bundle == null || bundle.uppercaseMenus != uppercaseMenus) {
			bundle = new LocalizedStrings(baseName, locale, uppercaseMenus);
			cache.put(bundleName(baseName, locale), bundle);
			bundle = (LocalizedStrings) cache.get(key);
			if (bundle == null  &&  key.lastIndexOf('_') > -1) {
				bundle = (LocalizedStrings) cache.get(key.substring(0, key.lastIndexOf('_')));
			}
			if (bundle == null) {
				bundle = (LocalizedStrings) cache.get(baseName);
			}
		}
		return bundle;
	}

	/**
	 * Builds the cache key of a bundle.
	 * @param baseName name of bundle
	 * @param locale Java style locale
	 * @return string e.g., MessageBundle_ja_JP
	 */
	protected static String bundleName(String baseName, String locale)
   {
		// An empty locale keys the bundle by the base name alone.
		if (locale != null && locale.length() > 0) {
			return baseName + "_" + locale;
		}
      return baseName;
   }
}
