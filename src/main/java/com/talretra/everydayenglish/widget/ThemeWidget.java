/*
 * Stores the home-screen widget's look in SharedPreferences. One preference picks a ThemeStyle,
 * and each style has four preferences keyed by its enum name: two boolean switches and two JSON
 * texts, one for colours and one for text sizes. The getters return the stored config when it
 * parses, and otherwise build defaults: colours from the style's colour resources, sizes from
 * fixed numbers. The config classes are their own mappers, so the same class turns JSON text into
 * an object and back.
 */
package com.talretra.everydayenglish.widget;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.talretra.everydayenglish.R;
import com.dalvoro.prefs.BooleanPreference;
import com.dalvoro.prefs.Preference;
import com.dalvoro.prefs.StringPreference;
import com.dalvoro.prefs.text.Mapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home-screen widget's themes. The chosen theme is one preference; each theme keeps its own
 * button and translation switches, colours and text sizes. Colours and sizes not yet set by the
 * user come from the theme's resources.
 */
public final class ThemeWidget {

	/**
	 * Reads as light_Theme while no theme has been stored.
	 */
	public static final Preference<ThemeStyle> themePreference =
			StringPreference.ofEnum("widget_theme", ThemeStyle.light_Theme, ThemeStyle.class);

	/** Seeds the theme choice and each theme's switches when they are not stored yet. */
	public static void init(Application application, SharedPreferences preferences) {
		// Only the theme choice and the two switches are seeded. The colour and size preferences
		// stay unset, so their getters keep falling back to the defaults.
		themePreference.tryPutDefault(preferences);
		for (ThemeStyle style : ThemeStyle.values()) {
			style.showButton.tryPutDefault(preferences);
			style.showTranslate.tryPutDefault(preferences);
		}
	}

	public enum ThemeStyle {
		light_Theme(R.color.widget_light_quote, R.color.widget_light_translate, R.drawable.widget_bg_light),
		dark_Theme(R.color.widget_dark_quote, R.color.widget_dark_translate, R.drawable.widget_bg_dark),
		/**
		 * Uses the same text colours as dark_Theme and differs only in its background drawable.
		 */
		translate(R.color.widget_dark_quote, R.color.widget_dark_translate, R.drawable.widget_bg_translate);

		public final Preference<Boolean> showButton;
		public final Preference<Boolean> showTranslate;
		public final Preference<ColorConfig> colorConfig;
		public final Preference<TextSizeConfig> textSizeConfig;
		private final int quoteColorRes;
		private final int translateColorRes;
		private final int backgroundRes;

		ThemeStyle(int quoteColorRes, int translateColorRes, int backgroundRes) {
			this.quoteColorRes = quoteColorRes;
			this.translateColorRes = translateColorRes;
			this.backgroundRes = backgroundRes;
			// The keys come from name(), so dark_Theme uses "widget_dark_Theme_show_button".
			// Renaming a constant would leave its stored values under the old key.
			showButton = BooleanPreference.of("widget_" + name() + "_show_button", true);
			showTranslate = BooleanPreference.of("widget_" + name() + "_show_translate", true);
			// The default text is "", which parseValue turns into null, so an unset colour config
			// reads as null. The ColorConfig passed here serves only as the mapper.
			colorConfig = StringPreference.ofTypedValue("widget_" + name() + "_color", "", new ColorConfig());
			textSizeConfig = StringPreference.ofTypedValue("widget_" + name() + "_text_size", "", new TextSizeConfig());
		}

		/** A fresh copy each call, so the caller may change it before storing it. */
		public ColorConfig getTextColorFor(SharedPreferences preferences, Context context) {
			// Gives null when the value is unset or is JSON that parseValue rejects, and the
			// defaults below are then built.
			ColorConfig config = colorConfig.getPreferenceNoError(preferences);
			if (config != null)
				return config;
			config = new ColorConfig();
			// Author and link colours copy the quote colour, and the translation's copy the
			// translate colour, so a fresh theme shows two text colours.
			config.quote = context.getResources().getColor(quoteColorRes);
			config.quoteAuthor = config.quote;
			config.quoteLink = config.quote;
			config.translate = context.getResources().getColor(translateColorRes);
			config.translateAuthor = config.translate;
			config.translateLink = config.translate;
			return config;
		}

		/**
		 * Neither argument is read. Every style shares the five button icons and differs only in
		 * backgroundIcon.
		 */
		public ResourceConfig getResourceConfigFor(SharedPreferences preferences, Context context) {
			ResourceConfig config = new ResourceConfig();
			config.preIcon = R.drawable.widget_ic_pre;
			config.noteIcon = R.drawable.widget_ic_note;
			config.setterIcon = R.drawable.widget_ic_setter;
			config.favoriteIcon = R.drawable.widget_ic_favorite;
			config.nextIcon = R.drawable.widget_ic_next;
			config.backgroundIcon = backgroundRes;
			return config;
		}

		public TextSizeConfig getTextSizeFor(SharedPreferences preferences, Context context) {
			TextSizeConfig config = textSizeConfig.getPreferenceNoError(preferences);
			if (config != null)
				return config;
			config = new TextSizeConfig();
			// These defaults are fixed numbers in sp, not resources: 14 for the quote, 12 for the
			// translation and 10 for both authors.
			config.quoteSize = 14;
			config.translateSize = 12;
			config.authorSize = 10;
			config.translateAuthorSize = 10;
			return config;
		}

		/** Back to the theme's own switches, colours and sizes. */
		public void resetTheme(SharedPreferences preferences, Context context) {
			// For the colour and size configs this writes "", which reads back as null, so the
			// getters again return the defaults.
			showButton.putDefault(preferences);
			showTranslate.putDefault(preferences);
			colorConfig.putDefault(preferences);
			textSizeConfig.putDefault(preferences);
		}
	}

	/** Text and divider colours (ARGB). Stored as JSON; it is also its own mapper. */
	public static class ColorConfig implements Mapper<ColorConfig> {
		public int quote;
		public int quoteAuthor;
		public int quoteLink;
		public int translate;
		public int translateAuthor;
		public int translateLink;

		@Override
		public String formatValue(ColorConfig c) {
			if (c == null)
				return null;
			try {
				return new JSONObject().put("quote", c.quote).put("quoteAuthor", c.quoteAuthor)
						.put("quoteLink", c.quoteLink).put("translate", c.translate)
						.put("translateAuthor", c.translateAuthor).put("translateLink", c.translateLink).toString();
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public ColorConfig parseValue(String text) {
			// Every key is read with getInt, which throws when a key is missing. Any missing field
			// therefore yields null for the whole config, not a partly filled one.
			if (text == null || text.length() == 0)
				return null;
			try {
				JSONObject json = new JSONObject(text);
				ColorConfig c = new ColorConfig();
				c.quote = json.getInt("quote");
				c.quoteAuthor = json.getInt("quoteAuthor");
				c.quoteLink = json.getInt("quoteLink");
				c.translate = json.getInt("translate");
				c.translateAuthor = json.getInt("translateAuthor");
				c.translateLink = json.getInt("translateLink");
				return c;
			} catch (JSONException e) {
				return null;
			}
		}
	}

	/** Drawable ids of the widget's buttons and background. */
	public static class ResourceConfig {
		public int preIcon;
		public int noteIcon;
		public int setterIcon;
		public int favoriteIcon;
		public int nextIcon;
		public int backgroundIcon;
	}

	/** Text sizes in sp. Stored as JSON; it is also its own mapper. */
	public static class TextSizeConfig implements Mapper<TextSizeConfig> {
		public int quoteSize;
		public int translateSize;
		public int authorSize;
		public int translateAuthorSize;

		@Override
		public String formatValue(TextSizeConfig c) {
			// A null config formats to null, just as ColorConfig.formatValue does.
			if (c == null)
				return null;
			try {
				return new JSONObject().put("quoteSize", c.quoteSize).put("translateSize", c.translateSize)
						.put("authorSize", c.authorSize).put("translateAuthorSize", c.translateAuthorSize).toString();
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public TextSizeConfig parseValue(String text) {
			if (text == null || text.length() == 0)
				return null;
			try {
				JSONObject json = new JSONObject(text);
				TextSizeConfig c = new TextSizeConfig();
				// As in ColorConfig, a missing key makes the whole parse return null.
				c.quoteSize = json.getInt("quoteSize");
				c.translateSize = json.getInt("translateSize");
				c.authorSize = json.getInt("authorSize");
				c.translateAuthorSize = json.getInt("translateAuthorSize");
				return c;
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
