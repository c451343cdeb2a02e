package com.prinonex.common;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Custom resource bundle class to search jar file and also load language specific resource
 */
public final class SMDResourceBundle implements Serializable {
	private static final long serialVersionUID = -9167404573726958401L;
	
	private String language;
	
	private SMDPropertyResourceBundle bundle, uiBundle, commonBundle, serverBundle;
	
	private transient static SMDResourceBundle instance;
	
	private Locale locale;
	
	/**
	 * Create a new SMDResourceBundle using the default (English) language
	 */
	public SMDResourceBundle(String proName, String baseName) {
		this(proName, baseName, null);
	}
	
	public SMDResourceBundle(String proName, String baseName, String language) {
		this(proName, baseName, null, null, language);
	}
	
	public SMDResourceBundle(String proName, String baseName, String oldBaseName, String commonBaseName, String language) {
		try {
			// Set the locale
			if (language == null) {
				locale = new Locale("en", "");
				this.language = "en";
			} else {
				// Only the first two characters are taken as the language and everything from
				// index 3 on as the country, so "pt_BR" gives language "pt", country "BR". A
				// three-letter code with a region would be split wrongly.
				if (language.length() >= 5) {
					locale = new Locale(language.substring(0, 2), language.substring(3));
				} else {
					locale = new Locale(language, "");
				}

				this.language = language;
			}
			
			InputStream[] propertyStreams, htmlStreams;

			// Check if this project needs to load a different Common bundle in this directory.
			// Only do this if the common base name is defined
			if (commonBaseName != null) {
				// Order matters: loadBundle is applied stream by stream, so assuming later loads
				// overwrite earlier keys, "Custom_" overrides "Application_", which overrides the
				// plain file, and the base bundle overrides the common one.
				propertyStreams = new InputStream[] {
						getInputStream(commonBaseName),
						getInputStream("Application_" + commonBaseName),
						getInputStream("Custom_" + commonBaseName),
						getInputStream(baseName),
						getInputStream("Application_" + baseName),
						getInputStream("Custom_" + baseName)
				};
				
			} else {
				propertyStreams = new InputStream[] {
						getInputStream(baseName),
						getInputStream("Application_" + baseName),
						getInputStream("Custom_" + baseName)
				};
			}
			
			InputStream[] oldCommonBaseStreams = null;
			htmlStreams = null;
			
			// If there is a language, and the language is not English, then the child bundle needs to be loaded
			if (language != null && !language.equals("en")) {
				// Load the default COMMON property bundle from the JAR for the language
				oldCommonBaseStreams = new InputStream[] { 
					getInputStream("Common"),
					getInputStream("Application_Common"),
					getInputStream("Custom_Common"),
					getInputStream("Common_" + language),
					getInputStream("Application_Common_" + language),
					getInputStream("Custom_Common_" + language),
				};
				
				// Check if there is an old base name to load before the project bundle
				if (oldBaseName != null) {
					// The old base name is loaded before the project name, letting the project
					// files replace any key they share. Suffixed files come last, so translations
					// replace defaults.
					htmlStreams = new InputStream[] {
						getInputStream(oldBaseName),
						getInputStream("Application_" + oldBaseName),
						getInputStream("Custom_" + oldBaseName),
						getInputStream(proName),
						getInputStream("Application_" + proName),
						getInputStream("Custom_" + proName),
						getInputStream(oldBaseName + "_" + language),
						getInputStream("Application_" + oldBaseName + "_" + language),
						getInputStream("Custom_" + oldBaseName + "_" + language),
						getInputStream(proName + "_" + language),
						getInputStream("Application_" + proName + "_" + language),
						getInputStream("Custom_" + proName + "_" + language),
					};
				} else {
					htmlStreams = new InputStream[] {
						getInputStream(proName),
						getInputStream("Application_" + proName),
						getInputStream("Custom_" + proName),
						getInputStream(proName + "_" + language),
						getInputStream("Application_" + proName + "_" + language),
						getInputStream("Custom_" + proName + "_" + language),
					};
				}
			} else {
				oldCommonBaseStreams = new InputStream[] { 
						getInputStream("Common"),
						getInputStream("Application_Common"),
						getInputStream("Custom_Common"),
				};
				
				// Check if there is an old base name to load before the project bundle
				if (oldBaseName != null) {
					htmlStreams = new InputStream[] {
						getInputStream(oldBaseName),
						getInputStream("Application_" + oldBaseName),
						getInputStream("Custom_" + oldBaseName),
						getInputStream(proName),
						getInputStream("Application_" + proName),
						getInputStream("Custom_" + proName),
					};
				} else {
					htmlStreams = new InputStream[] {
							getInputStream(proName),
							getInputStream("Application_" + proName),
							getInputStream("Custom_" + proName),
						};
				}
			}

			// Create the bundles
			initBundles(oldCommonBaseStreams, htmlStreams, propertyStreams, null, language);
		} catch (Exception e) {
			// Any failure while building streams is printed and swallowed, leaving the bundles
			// null. Lookups then return the key itself because of the null check in getString.
			e.printStackTrace();
		}
	}

	public SMDResourceBundle(InputStream[] commonStreams, InputStream[] bundleStreams, InputStream[] uiStreams, InputStream[] serverStreams, String language) {
		initBundles(commonStreams, bundleStreams, uiStreams, serverStreams, language);
	}
	
	/**
	 * Uses the same locale parsing as the five-argument constructor. Null elements in an array are
	 * skipped, but a null uiStreams, commonStreams or bundleStreams array throws, is printed, and
	 * leaves later bundles unbuilt; only serverStreams may be null.
	 */
	private void initBundles(InputStream[] commonStreams, InputStream[] bundleStreams, InputStream[] uiStreams, InputStream[] serverStreams, String language) {

		try {
			// Set the locale
			if (language == null) {
				locale = new Locale("en", "");
				this.language = "en";
			} else {
				if (language.length() >= 5) {
					locale = new Locale(language.substring(0, 2), language.substring(3));
				} else {
					locale = new Locale(language, "");
				}

				this.language = language;
			}
			
			uiBundle = new SMDPropertyResourceBundle();
			for (InputStream stream : uiStreams) {
				if (stream != null) {
					uiBundle.loadBundle(stream);
				}
			}
			
			commonBundle = new SMDPropertyResourceBundle();
			for (InputStream stream : commonStreams) {
				if (stream != null) {
					commonBundle.loadBundle(stream);
				}
			}

			if (serverStreams != null) {
				// Load all names from the server property list
				serverBundle = new SMDPropertyResourceBundle();
				for (InputStream stream : serverStreams) {
					if (stream != null) {
						serverBundle.loadBundle(stream);
					}
				}
			}
			
			// Load the default property bundle from the JAR
			bundle = new SMDPropertyResourceBundle();
			for (InputStream stream : bundleStreams) {
				if (stream != null) {
					bundle.loadBundle(stream);
				}
			}
			
			// Use the bundle's locale as the default for Swing components
			JComponent.setDefaultLocale(locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the shared instance of the resource bundle for the correct language
	 * @return The shared instance of the resource bundle 
	 */
	public static SMDResourceBundle getInstance() {
		// Returns null until setInstance has been called. The field is transient and static, so it
		// is never serialized with an instance.
		return instance;
	}
	
	/**
	 * Set the shared instance of the resource bundle
	 * @param bundle
	 */
	public static void setInstance(SMDResourceBundle bundle) {
		instance = bundle;
	}
	
	/**
	 * Get the input stream for the supplied resource bundle name
	 * @param bundleName The name of the resource bundle to use
	 * @return The stream of the resource bundle
	 */
	protected InputStream getInputStream(String bundleName) {
		if (bundleName == null) {
			return null;
		}
		
		try {
			// Resources are always looked up at "/resources/<name>.properties" on the classpath. A
			// missing file gives a null stream, which initBundles skips.
			return this.getClass().getResourceAsStream("/resources/" + bundleName + ".properties");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 *  Get the language code used in this resource bundle
	 * @return The language code used for the strings in the resource bundle
	 */
    public String getLanguage() {
        return (language);
    }
    
	/**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 */
	public String getString(String key) {
		return getString(bundle, key);
	}
	
	/**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * The value for the key can contain a place holder and this will be replaced with the argument
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg The argument to put in any place holder in the string
	 */
    public String getString(String key, String arg) {
    	return getString(bundle, key, arg);
    }
    
    /**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * The value for the key can contain two place holders. The first holder will 
	 * be replaced by arg1. The second placeholder will be replaced by arg2.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg1 The argument to put in the first place holder in the string
	 * @param arg2 The argument to put in the second place holder in the string
	 */
    public String getString(String key, String arg1, String arg2) {
    	return getString(bundle, key, arg1, arg2);
    }
    
    /**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * The value for the key can contain three place holders. The first holder will 
	 * be replaced by arg1. The second placeholder will be replaced by arg2, and the third with arg3.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg1 The argument to put in the first place holder in the string
	 * @param arg2 The argument to put in the second place holder in the string
	 * @param arg3 The argument to put in the third place holder in the string
	 */
    public String getString(String key, String arg1, String arg2, String arg3) {
    	return getString(bundle, key, arg1, arg2, arg3);
    }
    
	/**
	 * Retrieve the translated string using the provided key. If nothing is found
	 * in the lookup, then use the key.
	 * @param key The key to use to lookup the string
	 * @param useShortName If no string is found, then whether to use the whole key, or only the last component. True is use last component
	 * 
	 * @return String using the provided key. If nothing is found in the lookup, then use the key. If shortName passed, use that instead
	 */
	public String getString(String key, boolean useShortName) {
		return getString(bundle, key, useShortName);
	}
	
	/**
	 * Given the key, find the corresponding value in the common
	 * resource bundle.
	 * If the key does not correspond to a value in the bundle, then return the 
	 * key.
	 * 
	 * @param key
	 *            String containing the key for which to find a value. 
	 * @return String containing the value corresponding to the key. If the key
	 *         does not exist in the bundle, return the key unmodified.
	 */ 
	public String getCommonString(String key) {
		return getString(commonBundle, key);
	}
	
	/**
	 * Given a key, find the corresponding value in the common resource bundle
	 * The value for the key can contain a place holder and this will be replaced
	 * with the supplied arg.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * 
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg The argument to put in the place holder in the string
	 */
	public String getCommonString(String key, String arg) {
		return getString(commonBundle, key, arg);
	}
	
	/**
	 * Given the key, find the corresponding value in the UI bundle
	 * If the key does not correspond to a value in the bundle, then return the 
	 * key.
	 * 
	 * @param key
	 *            String containing the key for which to find a value. 
	 * @return String containing the value corresponding to the key. If the key
	 *         does not exist in the bundle, return the key unmodified.
	 */ 
	public String getUIString(String key) {
		return getString(uiBundle, key);
	}

	/**
	 * Given the key, find the corresponding value in the server bundle
	 * If the key does not correspond to a value in the bundle, then return the 
	 * key.
	 * 
	 * @param key String containing the key for which to find a value.
	 * @return String containing the value corresponding to the key. If the key
	 *         does not exist in the bundle, return the key unmodified.
	 */
	public String getServerString(String key) {
		return getString(serverBundle, key);
	}

	/**
	 * Given a key, find the corresponding value in the server bundle
	 * The value for the key can contain a place holder and this will be replaced
	 * with the supplied arg.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * 
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg The argument to put in the place holder in the string
	 */
	public String getServerString(String key, String arg) {
		return getString(serverBundle, key, arg);
	}

	/**
	 * Given a key, find the corresponding value in the server bundle
	 * The value for the key can contain place holders and those will be replaced
	 * with the supplied args.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * 
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg1 The argument to put in the first place holder in the string
	 * @param arg2 The argument to put in the second place holder in the string
	 */
	public String getServerString(String key, String arg1, String arg2) {
		return getString(serverBundle, key, arg1, arg2);
	}

	/**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * The value for the key can contain a place holder and this will be replaced with the argument
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param bundle The bundle to retrieve the string from
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg The argument to put in any place holder in the string
	 */
    private String getString(ResourceBundle bundle, String key, String arg) {
		// MessageFormat treats single quotes as escapes, so a value such as "don't {0}" loses the
		// quote and leaves the placeholder unreplaced unless it is written as "don''t". The same
		// applies when the key itself is returned as the fallback.
		return MessageFormat.format(getString(bundle, key), arg);
	}
    
    /**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * The value for the key can contain two place holders. The first holder will 
	 * be replaced by arg1. The second placeholder will be replaced by arg2.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param bundle The bundle to retrieve the string from
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg1 The first string to put in any place holder in the string
	 * @param arg2 The second string to put in any place holder in the string
	 */
    private String getString(ResourceBundle bundle, String key, String arg1, String arg2) {
		return MessageFormat.format(getString(bundle, key), arg1, arg2);
	}
    
    /**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * The value for the key can contain three place holders. The first holder will 
	 * be replaced by arg1. The second placeholder will be replaced by arg2, and the third with arg3.
	 * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param bundle The bundle to retrieve the string from
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param arg1 The argument to put in the first place holder in the string
	 * @param arg2 The argument to put in the second place holder in the string
	 * @param arg3 The argument to put in the third place holder in the string
	 */
    private String getString(ResourceBundle bundle, String key, String arg1, String arg2, String arg3) {
		return MessageFormat.format(getString(bundle, key), arg1, arg2, arg3);
	}
	
    /**
	 * Given a key, find the corresponding value in the Java locale bundle
     * If the key does not correspond to a value in the bundle, the key is
	 * returned.
	 * @param bundle The bundle to retrieve the string from
	 * @param key The key of the string to retrieve from the resource bundle
	 */
	private String getString(ResourceBundle bundle, String key) {
		return getString(bundle, key, false);
	}
	
	/**
	 * Given a key, find the corresponding value in the Java locale bundle
	 * If the key does not correspond to a value in the bundle, it depends
	 * on the value of the shortName argument, if true, then the part
	 * of the key after the last "." is used. If false, the key is returned.
	 * If there is no bundle, the key is returned.
	 * @param bundle The bundle to retrieve the string from
	 * @param key The key of the string to retrieve from the resource bundle
	 * @param shortName Boolean to signify if only the last part of the key should be used if there was no value in the bundle. True, use last part.
	 */
	private String getString(ResourceBundle bundle, String key, boolean shortName) {
		// A null bundle, such as serverBundle when no server streams were given, returns the key,
		// not null.
		if (bundle == null) {
			return (key);
		}
		
		String value = null;
				
		try {
			value = bundle.getString(key);
		}
		catch (MissingResourceException e) {
			// The keys that more than one program or part reads are kept once, in the Common bundle
			if (bundle != commonBundle && commonBundle != null && commonBundle.getLookup() != null
					&& commonBundle.getLookup().containsKey(key)) {
				return commonBundle.getString(key);
			}
			if (shortName) {
				// Short name keeps what follows the last dot: "menu.file.open" gives "open". A key
				// with no dot is returned whole, because lastIndexOf gives -1.
				value = key.substring(key.lastIndexOf(".") + 1);
			} else {
				value = key;
			}
		}
		
        return value;
	}
	
	/**
	 * Get the correct colour based on the given key
	 * @param key
	 * @return
	 */
	public Color getColor(String key) {

		// The UI value must be a decodable number such as "#FF0000" or "0xFF0000". A missing key
		// falls back to the key text, and Color.decode then throws NumberFormatException.
		return Color.decode(getUIString(key));
	}
	
	/**
	 * Get the label based on the given key
	 * @param key
	 * @return
	 */
	public String getLabel(String key) {
		// Suffix conventions: getLabel("save") looks up "save.label" and returns "save.label"
		// itself if it is absent.
		key = key + ".label";
		return getString(key);
	}
	
	/**
	 * Get the title based on the given key
	 * @param key
	 * @return
	 */
	public String getTitle(String key) {
		key = key + ".title";
		return getString(key);
	}

	/**
	 * Get the message based on the given key
	 * @param key
	 * @return
	 */
	public String getMessage(String key) {
		key = key + ".msg";
		return getString(key);
	}
	

	/**
	 * Get the menu based on the given key
	 * @param key
	 * @return
	 */
	public String getMenu(String key) {
		key = key + ".menu";
		return getString(key);
	}
	
	public Image getImage(String fname) {
		Image image = null;
		try {
			// A missing resource gives a null URL. Toolkit.getImage(URL) may throw on null, which
			// is caught here and returned as null. Image loading is asynchronous, so a non-null
			// result may still fail to render.
			URL imageURL = this.getClass().getResource(fname);

			image = Toolkit.getDefaultToolkit().getImage(imageURL);
		}
		catch (Exception e) {
			// The image could not be loaded
			image = null;
		}
		
		return image;
	}

	public Enumeration<String> getKeys() {
		// Throws NullPointerException if initialisation failed before the main bundle was created.
		return bundle.getKeys();
	}

	public Locale getLocale() {
		return locale;
	}
}
