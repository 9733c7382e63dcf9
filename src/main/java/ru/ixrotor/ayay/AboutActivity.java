/*
 * Shows an About screen with a formatted HTML guide in Russian or English, plus two buttons that
 * open Play Store pages. onCreate inflates the layout, reads the "ru_us" language flag from the
 * launching Intent and picks one of two hard-coded HTML strings. The chosen string is parsed into
 * a Spanned and placed in the TextView. The two click handlers each open a market URI through an
 * ACTION_VIEW Intent and share no state with onCreate.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Activity with no state beyond its view references; everything shown is built from scratch in
 * each onCreate call, so nothing needs saving across recreation.
 */
public class AboutActivity extends Activity {
    /**
     * Assigned from R.id.bt1 in onCreate; its label is overwritten only on the English path.
     */
    Button buyButton;
	/**
	 * Assigned from R.id.bt2 in onCreate; like buyButton, its label is replaced only when the
	 * English text is chosen.
	 */
	Button reviewButton;
	/**
	 * Target TextView for the parsed guide text; it also receives the link movement method so
	 * anchors inside the text respond to taps.
	 */
	TextView infoView;
	/**
	 * Holds the parsed Spanned after onCreate finishes; until then it is null.
	 */
	Spanned infoText;
	
	/**
	 * Public, void and taking a single View, the signature Android requires for a handler named in
	 * a layout's android:onClick attribute; the View argument is ignored.
	 */
	public void but_Click1(View view) {
        // ACTION_VIEW with a market: URI lets whichever installed app handles that scheme show the
        // store details page.
        Intent browseintent = new Intent(Intent.ACTION_VIEW);
        // This opens the store details page for package ru.ayay, which is not this app's own
        // package (ru.ixrotor.ayay). If no installed app handles the market scheme, startActivity
        // throws ActivityNotFoundException.
        browseintent.setData(Uri.parse("market://details?id=ru.ayay"));
        // Launched from the Activity context, so no FLAG_ACTIVITY_NEW_TASK is needed.
        startActivity(browseintent);
    }

	/**
	 * Same handler shape as but_Click1; the two handlers differ only in the package id inside the
	 * market URI.
	 */
	public void but_Click2(View view) {
        Intent browseintent = new Intent(Intent.ACTION_VIEW);
        // The target ru.ixrotor.ayay matches this class's package, so this opens the store page of
        // the app itself.
        browseintent.setData(Uri.parse("market://details?id=ru.ixrotor.ayay"));
        // Throws ActivityNotFoundException in the same way as but_Click1 if no app handles the
        // market scheme.
        startActivity(browseintent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and any view lookup, as Activity requires.
        super.onCreate(savedInstanceState);
        // Must precede the findViewById calls below; before the layout is inflated those lookups
        // would return null and the later setText calls would throw.
        setContentView(R.layout.about);
		// The cast assumes bt1 is a Button (or subclass) in R.layout.about; any other view type
		// there would cause a ClassCastException.
		buyButton = (Button)findViewById(R.id.bt1);
		reviewButton = (Button)findViewById(R.id.bt2);
        // The TextView tV1 must exist in the layout; a null here would make setText at the end of
        // onCreate throw a NullPointerException.
        infoView = (TextView)findViewById(R.id.tV1);
        Intent intent = getIntent();
        // A missing extra yields false, so a caller that sets nothing gets the English text. For
        // example, an Intent carrying ru_us=true selects the Russian guide and leaves both button
        // labels as the layout defines them.
        boolean ru_us = intent.getBooleanExtra("ru_us", false);
		// Always assigned by exactly one of the two branches below before it is parsed.
		String about;
        // The Russian branch does not touch the buttons, so their Russian captions must come from
        // the layout itself.
        if (ru_us) {
            // Markup is limited to tags Html.fromHtml understands, such as strong, font with
            // color, br and a href. Line breaks in the rendered text come only from br tags; the
            // \n characters inside this string are treated by Html.fromHtml as ordinary
            // whitespace.
            about = "<strong><font color=\"#0000FF\">АуАу_free</font></strong> — звуковой навигатор для грибников, охотников, рыболовов и всех кто может заблудится в лесу. " +
					"<br/><font color=\"#8B0000\"><strong> КРАТКАЯ ИНСТРУКЦИЯ:</strong></font><br/>" +
					"Перед заходом в лес запустите программу. Выберите Базу или создайте новую. Дождитесь соединения со спутниками. " +
					"Для того, чтобы зафиксировать текущее место расположение, нажмите кнопку  \u201dСохранить цель\u201c. " +
					"Введите имя цели и сохраните. Теперь можно закрыть программу и идти в лес. " +
					"<br />Когда вы решите возвращаться назад, запустите программу и дождитесь соединения со  " +
					"спутниками, откройте базу, в которой сохранили цель, и коротким тапом запустите ведение к ней. " +
					"Программа выведет вас в указанное место," +
					"направляя ваш путь звуковыми подсказками.\u201d" +
					"<br />" +
					"<strong><font color=\"#800000\">КАК ПОНИМАТЬ ПОДСКАЗКУ:</font></strong><br />Подсказка дается относительно направления движения. Вам не нужно знать, где находится север " +
					"или юг - главное, стараться придерживаться прямолинейного направления движения между подсказками. " +
					"Выдачу подсказок можно настроить в двух системах: по часовой позиции (в часах или минутах) или по углу отклонения (в градусах)." +
					"<br />" +
					"<strong><font color=\"#800000\">ПОДСКАЗКА ПО ЧАСОВОЙ ПОЗИЦИИ:</font></strong><br />" +
					"Представьте, что у вас на руке классические стрелочные часы. " +
					"Поверните часы перед собой, так, чтобы 12 часов смотрели в направлении движения. " +
					"Подсказка обозначит направление, в котором необходимо двигаться дальше,  относительно циферблата часов. " +
					"12 часов означает продолжение движения вперед, 3 часа - поворот строго направо, а 9 часов - налево, и так далее. " +
					"Уточнение \u201dналево\u201c  или \u201dнаправо\u201c в этом случае не требуется. " +
					"Подробнее о часовой позиции см. <br><html><font  size = \"7\" color=\"#0000CD\">" +
					"<a href=\"https://ru.wikipedia.org/wiki/%D0%A7%D0%B0%D1%81%D0%BE%D0%B2%D0%B0%D1%8F_%D0%BF%D0%BE%D0%B7%D0%B8%D1%86%D0%B8%D1%8F\">" +
					"Часовая_позиция</a></font></html><br>" +
					"Для большей точности можно установить подсказку в минутах - смысл от этого не изменится, но поворот налево (на 9 часов) " +
					"будет звучать как поворот на 45 минут." +
					"<br />" +
					"<strong><font color=\"#800000\">ПОДСКАЗКА В ГРАДУСАХ:</font></strong><br />При выдаче подсказки в градусах, вам будет предложено направление поворота " +
					"(направо или налево относительно направления движения) и угол поворота в градусах. Полная окружность составляет 360 градусов, " +
					"соответственно, поворот строго налево (на 9 часов по часовой позиции) будет звучать как \u201dНалево 90 градусов\u201c,  " +
					"а направо (три часа по часовой позиции) - \u201dНаправо 90 градусов\u201c." +
					"<br />" +
					"<strong><font color=\"#800000\">МАРШРУТЫ:</font></strong><br />" +
					"Создайте базу и переименуйте её в маршрут." +
					"При движении в нужных вам местах (контрольных точках будущего маршрута) " +
					"сохраняйте цели, присваивая им названия. Вы можете также настроить " +
					"автоматическое сохранение промежуточных точек маршрута (целей)." +
					"Для возврашения по маршруту выберите базу (маршрут), в которой сохранялись цели. " +
					"Длинным тапом по нужной вам цели выберите \u201dИдти к цели и назад\u201c. " +
					"Пройдя по всем ранее созданным целям, вы дойдёте до начала маршрута." +
					"<br /><strong><font color=\"#800000\">СПОСОБЫ РАСЧЁТА ПОДСКАЗОК:</font></strong>" +
					"<br />1. <strong><font color=\"#6A5ACD\">По курсу модуля GPS.</font></strong> Для расчёта используется определяемое GPS-модулем направление вашего движения." +
					"<br />2. <strong><font color=\"#6A5ACD\">По азимуту.</font></strong> Направление вашего движения определяется математически по пройденному вами отрезку пути." +
					"\nРасчёт после подсказки: Отсчет необходимого для расчёта отрезка пути начнётся сразу после подсказки; " +
					"в расчёте участвует весь путь, пройденный между подсказками. " +
					"(Предпочтительно для местности с простым рельефом, при относительно прямолинейном движении, при коротких интервалах между подсказками)." +
					"\nРасчёт перед подсказкой: Отсчет необходимого для расчёта отрезка пути начинается по истечении установленного в настройках времени; " +
					"в расчете участвует только заключительный участок пути, пройденного между подсказками." +
					"(Предпочтительно для местности со сложным рельефом и большим числом препятствий, большом числе поворотов при движении, длительных интервалах между подсказками)." +
					"<br /><strong><font color=\"#800000\">ПЕРЕВОД НА ДРУГОЙ ЯЗЫК:</font></strong>" +
					"<br />Вы можете самостоятельно перевести программу на нужный вам язык." +
					"Для этого откройте в любом текстовом редакторе, поддерживающим юникод, файл us_local.txt или ru_local.txt, " +
					"расположенный в папке программы АуАу.Переведите нужные вам слова на другой язык, " +
					"сохраните файл под другим именем <strong>??_local.txt</strong> и выберите его в настройках программы.<br/><br/>" +
					"Выражаю свою благодарность <font color=\"#6A5ACD\">Wordsmith77</font> за перевод на английский язык, а также " +
					"<font color=\"#6A5ACD\">Trailtester1, Trailtester2, Trailtester3</font> за тесты и найденные ошибки.";
        }
        else {
			// The leading and trailing spaces are part of the label and widen the button's text.
			buyButton.setText(" Buy paid version ");
			// Set here because the layout's default caption is used unchanged in the Russian
			// branch.
			reviewButton.setText("  Leave a review  ");
			// Carries the same kind of HTML markup as the Russian text, so the parsing and link
			// handling below work identically for both languages. Adjacent string pieces are
			// joined without separators, so a missing space at a join runs two words together in
			// the displayed text.
			about = "<strong><font color=\"#0000FF\">АуАу_free</font></strong> (HeyHey) is the voice navigator for hikers, hunters, fishermen, and anybody who may be lost in the wilderness." +
                    "<br /> <strong><font color=\"#8B0000\">SHORT USER GUIDE:</font></strong>" +
                    "<br />Start the app before you will go to the wilderness.Choose the existing SET, or create the new one.Wait for GPS connection. " +
                    "Press the button \u201d Save destination\u201c to save your current location. Type the name for your destination and save it. Now, you can close the app and go into the wilderness." +
                    "To return, start the app and wait for GPS. Open the base and tap to the destination. Navigation will be started automatically." +
                    " The app will correct your way by voice messages." +
                    "<br /><strong><font color=\"#8B0000\">HOW TO USE TRACK:</font></strong>" +
                    "<br />Create the new destination and rename it into the track.When you are on your way, save waypoints with a custom names. " +
                    "You can set up atosaving of waypoints, too.To return by the saved track, select the track (set) when the waypoints were saved." +
                    "By long-tap on the destination select \u201dGo to the destination, then go back\u201c." +
                    "<br /><strong><font color=\"#8B0000\">DIRECTIONS CALCULATION METHODS:</font></strong>" +
                    "<br /><strong>1</strong>. By movement vector The direction you are heading will be measured by GPS" +
                    "<br /><strong>2</strong>. By azimuth" +
                    "<br />The direction you are heading will be calculated based on the passed path." +
                    "Calculation after announcement: the new distance for calculations will started right after announcement:" +
                    "the whole path passed between announcement will be used for calculation.(Better for a flat terrain without obstacles, simple movement, short intervals between announcements)." +
                    "Calculation before announcement: the new distance for calculations will started after some time after announcement; only the final part of the path passed between announcements" +
                    "will be used for calculation. (Better for a hard terrain with many obstacles, movement" +
                    "with many turns, long intervals between announcements)." +
                    "<br /><strong><font color=\"#8B0000\">TRANSLATION:</font></strong>" +
					"<br />You can translate the app to any language. Just edit the file us_local.txt or ru_local.txt," +
					"located in the AuAu folder, with any editor supported UNICODE. Save your translation with a custom name, then chooose it in the app's settings." +
					"<br /><strong> <font color=\"#8B0000\">HOW TO UNDERSTAND VOICE DIRECTIONS</font></strong>" +
					"<br />The directions will be given relatively the movement's direction. You don't have to know where the North or the South is. " +
					"But you have to try to walk straight between announcements.You can receive directions in two different systems:" +
					"by clock position (in hours or minutes) or by deviation angle (in degrees)." +
					"<br /><strong> <font color=\"#8B0000\">DIRECTIONS BY CLOCK POSITION.</font></strong>" +
					"<br />Imagine that you have a classic clocks with arrows. Turn the clock so that 12 hours looked in the" +
					"direction of the movement. The directions will mean the new direction of movement, according the clock face.  \u201dGo to" +
					"ward 12 o'clock\u201c mean\u201d going straight forward\u201c, \u201dGo toward 3 o'clock\u201c - turn directly to the right, and" +
					"\u201dgo toward 9 o'clock\u201c - turn directly to the left, and so on. For more detail about anhour position see " +
					"<br><html><font  size = \"7\" color=\"#0000CD\"><a href=\"https://ru.wikipedia.org/wiki/%D0%A7%D0%B0%D1%81%D0%BE%D0%B2%D0%B0%D1%8F_%D0%BF%D0%BE%D0%B7%D0%B8%D1%86%D0%B8%D1%8F\">" +
					"Clock_position</a></font></html><br> For best accuracy you may select to announce directions by clock position in minutes. It's the same," +
					"but the turn to the left (toward 9 hours o'clock) will sound as \u201dGo toward 45 minutes o'clock\u201c, and so on." +
					"<br /><strong> <font color=\"#8B0000\">DIRECTIONS BY DEGREE</font></strong>" +
					"<br />The direction of turn (to the right or to the left relatively the walk's direction) and a turn's angle" +
					"in degrees will be announced. The full circle makes 360 degrees. So, turn left(\u201d9 o'clock\u201c by clock position) will be announced like " +
					"\u201dturn left by 90 degrees\u201c, and to the right(\u201d3 o'clock\u201c by clock position) - \u201dturn right 90 degrees\u201c." +
			"<br /><br />I express my gratitude to <font color=\"#6A5ACD\">Wordsmith77</font> for the translation into English, as well as the " +
				"<font color=\"#6A5ACD\">Trailtester1, Trailtester2, Trailtester3</font> for the tests and bugs.";
		}

		// The single-argument Html.fromHtml turns the markup into styled spans, including URLSpan
		// objects for each anchor; the result is stored in infoText.
		infoText = Html.fromHtml(about);
		// A Spanned can be given to setText directly, so bold, colour and link spans survive into
		// the displayed text.
		infoView.setText(infoText);

		// Without LinkMovementMethod the anchor text would still be drawn, but taps on it would
		// not open the link; this call makes the URLSpan objects produced by fromHtml respond to
		// touches and lets the text be moved through when it is longer than the view.
		infoView.setMovementMethod(LinkMovementMethod.getInstance());

	}

}
