/*
 * Keeps every placed widget in step with one stored quote id, and every path ends in render, which
 * rebuilds the whole RemoteViews and pushes it to all the given widget ids. onUpdate and the theme
 * and update broadcasts reload the quote from the stored id. The previous and next taps ask
 * QuoteDao for a neighbour and make it current through show, and the favourite tap toggles first
 * and reloads after. Each button is wired to a broadcast back to this provider, so all taps pass
 * through onReceive; open taps skip rendering and start ActivityMain instead.
 */
package com.talretra.everydayenglish.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityMain;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.util.QuoteDao;
import com.dalvoro.util.DalvoRoBroadcastManager;

/**
 * The home-screen quote widget. It shows the quote kept in AppPreferences.quoteIdDisplay in the
 * current ThemeWidget theme; its previous/next buttons move through the quotes in the display
 * setting's order (each shown quote counts one desktop display), the star toggles the favourite,
 * and the note, settings, quote and author taps open the app at the matching place (resume types
 * 4, 1, 2 and 3 of ActivityMain).
 */
public class QuoteWidget extends AppWidgetProvider {

	static final String ACTION_THEME_CHANGE = "com.talretra.everydayenglish.widget.ACTION_THEME_CHANGE";
	static final String ACTION_UPDATE_CURRENT = "com.talretra.everydayenglish.widget.ACTION_UPDATE_CURRENT";
	static final String ACTION_PRE = "com.talretra.everydayenglish.widget.ACTION_PRE";
	static final String ACTION_NEXT = "com.talretra.everydayenglish.widget.ACTION_NEXT";
	static final String ACTION_FAVORITE = "com.talretra.everydayenglish.widget.ACTION_FAVORITE";
	static final String ACTION_OPEN = "com.talretra.everydayenglish.widget.ACTION_OPEN";
	/**
	 * The same key carries the resume type in the widget's own tap broadcasts and in the extras
	 * handed to ActivityMain.
	 */
	static final String EXTRA_RESUME_TYPE = "com.dalvoro.framework.common.RESUMT_TYPE";

	/** Re-renders the widgets after a theme, favourite or note change. */
	public static void sendThemeChange(Context context) {
		// setClass addresses the broadcast to this provider directly.
		context.sendBroadcast(new Intent(ACTION_THEME_CHANGE).setClass(context, QuoteWidget.class));
	}

	/** Shows the first quote of a changed display setting. */
	public static void sendUpdateCurrent(Context context) {
		context.sendBroadcast(new Intent(ACTION_UPDATE_CURRENT).setClass(context, QuoteWidget.class));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A system update only redraws the stored quote and never moves to another one.
		render(context, appWidgetManager, appWidgetIds, loadCurrent(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass still routes the standard widget actions to onUpdate; the custom actions
		// below pass through it unchanged.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action == null)
			return;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		QuoteDao quoteDao = new QuoteDao(context);
		// The id is read once before the switch; for ACTION_FAVORITE it is the quote that gets
		// toggled.
		String quoteId = AppPreferences.quoteIdDisplay.getPreference(preferences);
		Quote quote;
		switch (action) {
		case ACTION_PRE:
			// When there is no neighbour, show falls back to the current quote, so the widget
			// stays as it is.
			quote = show(context, quoteDao.findPreviousQuote(quoteId));
			break;
		case ACTION_NEXT:
			quote = show(context, quoteDao.findNextQuote(quoteId));
			break;
		case ACTION_FAVORITE:
			quoteDao.toggleFavorite(quoteId);
			// The quote is re-read after the toggle so the render uses the database state as it
			// now stands.
			quote = loadCurrent(context);
			break;
		case ACTION_UPDATE_CURRENT:
		case ACTION_THEME_CHANGE:
			quote = loadCurrent(context);
			break;
		case ACTION_OPEN:
			// Every open button sets this extra, so -1 appears only for an intent built elsewhere.
			openApp(context, intent.getIntExtra(EXTRA_RESUME_TYPE, -1));
			// Opening the app changes nothing shown, so no render follows.
			return;
		default:
			return;
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// All instances of this provider are redrawn, not only the one that was tapped.
		render(context, manager, manager.getAppWidgetIds(new ComponentName(context, QuoteWidget.class)), quote);
	}

	/** A running ActivityMain hears the broadcast; a new one reads the launch extra. */
	private static void openApp(Context context, int resumeType) {
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_RESUME_TYPE, resumeType);
		// The broadcast reaches an ActivityMain that is already running, while the launch intent
		// below carries the same extras for a fresh start.
		DalvoRoBroadcastManager.getInstance(context)
				.sendBroadcast("com.talretra.everydayenglish.common.ACTION_WIDGET", extras);
		context.startActivity(new Intent(context, ActivityMain.class).putExtras(extras)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The quote the widget holds (a display setting change moves it to the first of the new order). */
	private static Quote loadCurrent(Context context) {
		Quote quote = new QuoteDao(context).findByQuoteId(AppPreferences.quoteIdDisplay
				.getPreference(PreferenceManager.getDefaultSharedPreferences(context)));
		// When nothing matches the stored id, the widget shows QuoteDao's default quote.
		return quote != null ? quote : QuoteDao.defaultQuote;
	}

	/** Makes quote the widget's quote and counts the display; null keeps the current one. */
	private static Quote show(Context context, Quote quote) {
		// A missing or id-less quote is neither stored nor counted.
		if (quote == null || quote.getQuoteId() == null)
			return loadCurrent(context);
		// The stored id is what later taps and loadCurrent read, so it must change before the
		// widget shows the new quote.
		AppPreferences.quoteIdDisplay.putPreference(PreferenceManager.getDefaultSharedPreferences(context), quote.getQuoteId());
		new QuoteDao(context).recordDisplay(quote.getQuoteId());
		return quote;
	}

	static void render(Context context, AppWidgetManager manager, int[] appWidgetIds, Quote quote) {
		// With no widgets placed there is nothing to build.
		if (appWidgetIds == null || appWidgetIds.length == 0)
			return;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		ThemeWidget.ThemeStyle style = ThemeWidget.themePreference.getPreferenceNoError(preferences);
		// An unreadable theme setting falls back to the light theme.
		if (style == null)
			style = ThemeWidget.ThemeStyle.light_Theme;
		ThemeWidget.ColorConfig colors = style.getTextColorFor(preferences, context);
		ThemeWidget.ResourceConfig resources = style.getResourceConfigFor(preferences, context);
		ThemeWidget.TextSizeConfig sizes = style.getTextSizeFor(preferences, context);
		// Boolean.TRUE.equals turns a missing setting into false, which hides the buttons.
		boolean showButton = Boolean.TRUE.equals(style.showButton.getPreferenceNoError(preferences));
		boolean showTranslate = Boolean.TRUE.equals(style.showTranslate.getPreferenceNoError(preferences));

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quote);
		views.setImageViewResource(R.id.iv_background, resources.backgroundIcon);
		views.setTextViewText(R.id.tv_quote, quote.getContent());
		views.setTextColor(R.id.tv_quote, colors.quote);
		views.setTextViewTextSize(R.id.tv_quote, TypedValue.COMPLEX_UNIT_SP, sizes.quoteSize);
		views.setTextViewText(R.id.tv_author, quote.getContentAuthor());
		views.setTextColor(R.id.tv_author, colors.quoteAuthor);
		views.setTextViewTextSize(R.id.tv_author, TypedValue.COMPLEX_UNIT_SP, sizes.authorSize);
		views.setInt(R.id.iv_content_author_line, "setBackgroundColor", colors.quoteLink);
		views.setTextViewText(R.id.tv_translate, quote.getContentTranslate());
		views.setTextColor(R.id.tv_translate, colors.translate);
		views.setTextViewTextSize(R.id.tv_translate, TypedValue.COMPLEX_UNIT_SP, sizes.translateSize);
		views.setTextViewText(R.id.tv_translate_author, quote.getContentAuthorTranslate());
		views.setTextColor(R.id.tv_translate_author, colors.translateAuthor);
		views.setTextViewTextSize(R.id.tv_translate_author, TypedValue.COMPLEX_UNIT_SP, sizes.translateAuthorSize);
		views.setInt(R.id.iv_translate_author_line, "setBackgroundColor", colors.translateLink);
		// The translation text, its author and the author's line always share one visibility.
		int translateVisibility = showTranslate ? View.VISIBLE : View.GONE;
		views.setViewVisibility(R.id.tv_translate, translateVisibility);
		views.setViewVisibility(R.id.tv_translate_author, translateVisibility);
		views.setViewVisibility(R.id.iv_translate_author_line, translateVisibility);
		views.setViewVisibility(R.id.ll_buttons, showButton ? View.VISIBLE : View.GONE);
		views.setImageViewResource(R.id.iv_pre, resources.preIcon);
		views.setImageViewResource(R.id.iv_note, resources.noteIcon);
		views.setImageViewResource(R.id.iv_setter, resources.setterIcon);
		views.setImageViewResource(R.id.iv_favorite, resources.favoriteIcon);
		views.setImageViewResource(R.id.iv_next, resources.nextIcon);
		// Actions other than ACTION_OPEN carry resume type 0, which their cases ignore.
		views.setOnClickPendingIntent(R.id.iv_pre, broadcast(context, ACTION_PRE, 0));
		views.setOnClickPendingIntent(R.id.iv_next, broadcast(context, ACTION_NEXT, 0));
		views.setOnClickPendingIntent(R.id.iv_favorite, broadcast(context, ACTION_FAVORITE, 0));
		views.setOnClickPendingIntent(R.id.iv_setter, broadcast(context, ACTION_OPEN, 1));
		views.setOnClickPendingIntent(R.id.tv_quote, broadcast(context, ACTION_OPEN, 2));
		views.setOnClickPendingIntent(R.id.tv_author, broadcast(context, ACTION_OPEN, 3));
		views.setOnClickPendingIntent(R.id.iv_note, broadcast(context, ACTION_OPEN, 4));
		manager.updateAppWidget(appWidgetIds, views);
	}

	private static PendingIntent broadcast(Context context, String action, int resumeType) {
		Intent intent = new Intent(action).setClass(context, QuoteWidget.class).putExtra(EXTRA_RESUME_TYPE, resumeType);
		// Intents that differ only in extras count as the same PendingIntent, so the request code
		// (action hash plus resume type) keeps the four ACTION_OPEN taps apart. Without it,
		// FLAG_UPDATE_CURRENT would leave every open button carrying the last resume type written.
		// FLAG_IMMUTABLE is required on newer Android versions.
		return PendingIntent.getBroadcast(context, action.hashCode() + resumeType, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
