/*
 * Robolectric tests of the home screen's menu tab and of how its screens look. The first test taps
 * each menu row and checks which activity the resulting intent names. The other two draw windows
 * to bitmaps and judge text and controls by WCAG contrast against the pixel at each view's
 * top-left corner, which the helpers treat as the background. One check runs at a 320x640dp size
 * and the other runs once per theme.
 */
package com.evvalia.twozerotwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvalia.twozerotwo.activity.more.AlarmActivity;
import com.evvalia.twozerotwo.activity.more.BlockUserActivity;
import com.evvalia.twozerotwo.activity.more.ChargingActivity;
import com.evvalia.twozerotwo.activity.more.GoodsActivity;
import com.evvalia.twozerotwo.activity.more.MyMegaphoneActivity;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.activity.more.ReportActivity;
import com.evvalia.twozerotwo.activity.more.SetUpActivity;
import com.evvalia.twozerotwo.activity.more.ThemeActivity;
import com.evvalia.twozerotwo.activity.more.auth.AuthCenterActivity;
import com.evvalia.twozerotwo.activity.more.manual.ManualActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.util.ThemeUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home screen's menu: each row opens its screen; its tabs, the rows' controls and the screens' titles can be read and seen. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        SubMainActivity home = AccountSteps.signUp("menu@example.com", "10");
        AccountSteps.tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        Object[][] rows = {
                {R.id.ll_menu_profile, ProfileActivity.class}, {R.id.ll_menu_charging, ChargingActivity.class},
                {R.id.ll_menu_my_megaphone, MyMegaphoneActivity.class}, {R.id.ll_menu_block_user, BlockUserActivity.class},
                {R.id.ll_menu_report, ReportActivity.class}, {R.id.ll_menu_auth, AuthCenterActivity.class},
                {R.id.ll_menu_setup, SetUpActivity.class}, {R.id.ll_menu_alarm, AlarmActivity.class},
                {R.id.ll_menu_theme, ThemeActivity.class}, {R.id.ll_menu_manual, ManualActivity.class},
                {R.id.ll_menu_goods, GoodsActivity.class}};
        // Each pair holds a row's view id and the activity that row must start; the Profile row
        // must also pass MODIFY mode under INTENT_KEY_MODE_E.
        for (Object[] row : rows) {
            AppTestSupport.nextStarted(0);
            AccountSteps.tap(home.findViewById((Integer) row[0]));
            Intent started = AppTestSupport.nextStarted(5000);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[1] == ProfileActivity.class) {
                assertEquals(ProfileActivity.MODE.MODIFY, started.getSerializableExtra(ProfileActivity.INTENT_KEY_MODE_E));
            }
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onANarrowPhoneTabLabelsStayWholeAndReadableAndRowControlsShow() {
        MegaphoneTest.post(AccountSteps.otherUser("poster@example.com", "20"), "hello board", "Seoul", "20");
        SubMainActivity home = AccountSteps.signUp("narrow@example.com", "10");
        MegaphoneTest.openBoard(home);
        Bitmap window = AppTestSupport.draw(home);
        int selected = ((TextView) home.findViewById(R.id.tv_sub_main_tab_megaphone)).getCurrentTextColor();
        for (int id : new int[]{R.id.tv_sub_main_tab_read, R.id.tv_sub_main_tab_user, R.id.tv_sub_main_tab_megaphone,
                R.id.tv_sub_main_tab_function, R.id.tv_sub_main_tab_menu}) {
            TextView tab = home.findViewById(id);
            Layout lines = tab.getLayout();
            // Every line but the last must end on whitespace, so a label wraps only between words:
            // "Mega phone" split after "Mega " passes, "Megap|hone" fails.
            for (int i = 0; i < lines.getLineCount() - 1; i++) {
                assertTrue(tab.getText() + " breaks inside a word", Character.isWhitespace(tab.getText().charAt(lines.getLineEnd(i) - 1)));
            }
            // The label colour is set against the window pixel at the tab's corner, with 3:1 as
            // the floor.
            assertTrue(tab.getText() + " can't be read", contrast(tab.getCurrentTextColor(), cornerOf(window, tab)) >= 3);
            // After openBoard the megaphone tab's colour is the reference; every other tab must
            // differ from it.
            if (id != R.id.tv_sub_main_tab_megaphone) assertNotEquals(selected, tab.getCurrentTextColor());
        }
        // The first child of the board row's menu container must show at least one pixel at 3:1
        // against that row's corner.
        View rowMenu = ((ViewGroup) MegaphoneTest.row(home, "hello board").findViewById(R.id.item_1_2_megaphone_menu_ll)).getChildAt(0);
        assertTrue(standsOut(window, rowMenu, 3));

        MegaphoneTest.register("my post");
        Activity mine = MegaphoneTest.openMine(home);
        MegaphoneTest.until(() -> AppTestSupport.texts(mine).contains("my post"));
        // The delete button is checked on the user's own post list, in a fresh drawing of that
        // screen.
        assertTrue(standsOut(AppTestSupport.draw(mine), mine.findViewById(R.id.iBtnDelete), 3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inEachThemeScreenTitlesReadOnTheToolbar() {
        SubMainActivity home = AccountSteps.signUp("titles@example.com", "10");
        AccountSteps.tap(home.findViewById(R.id.tv_sub_main_tab_menu));
        List<Consumer<Context>> themes = Arrays.asList(ThemeUtil::setTHEME_BASE, ThemeUtil::setTHEME_BLACK, ThemeUtil::setTHEME_LINE);
        for (Consumer<Context> theme : themes) {
            theme.accept(home);
            ((ApplicationClass) home.getApplication()).clearColorId();   // as the theme screen does after a change
            AccountSteps.tap(home.findViewById(R.id.ll_menu_manual));
            ManualActivity manual = AccountSteps.start(ManualActivity.class);
            Bitmap window = AppTestSupport.draw(manual);
            // The toolbar's corner pixel serves as the bar colour for every title checked in this
            // theme.
            int bar = cornerOf(window, manual.findViewById(R.id.toolbar));
            assertTrue(standsOut(window, manual.findViewById(R.id.tvTitle), 4.5));
            // every screen's toolbar title, in this theme
            for (String layout : new File("src/main/res/layout").list()) {
                int id = manual.getResources().getIdentifier(layout.replace(".xml", ""), "layout", manual.getPackageName());
                TextView title = manual.getLayoutInflater().inflate(id, new FrameLayout(manual)).findViewById(R.id.tvTitle);
                if (title != null) assertTrue(layout, contrast(title.getCurrentTextColor(), bar) >= 4.5);
            }
            // The manual screen is closed so the next theme starts from the menu again.
            manual.finish();
        }
    }

    /**
     * Returns the window pixel at the view's top-left. Bitmap.getPixel throws if that point lies
     * outside the bitmap.
     */
    private static int cornerOf(Bitmap window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return window.getPixel(at[0], at[1]);
    }

    /** Whether the view, drawn in its window, holds a pixel of the given contrast or more to the background at its corner. */
    private static boolean standsOut(Bitmap window, View view, double ratio) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int back = window.getPixel(at[0], at[1]);
        // Scans every pixel in the view's bounds and stops at the first match. With ratio 3
        // against a white corner, any pixel with luminance at or below 0.30 passes, since (1 +
        // 0.05) / (0.30 + 0.05) = 3.
        for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                if (contrast(window.getPixel(x, y), back) >= ratio) return true;
            }
        }
        return false;
    }

    /** The contrast ratio of two opaque colours, as WCAG defines it (1 to 21). */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // The 0.05 offset keeps the ratio finite, so black on white gives 1.05 / 0.05 = 21 and two
        // equal colours give 1. Alpha is ignored.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        // Each channel is scaled to 0..1, linearised and weighted, with green counting most. For
        // example, 0.5 becomes about 0.214 after the power curve, while values at or below 0.03928
        // are only divided by 12.92.
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }
}
