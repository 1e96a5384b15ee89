package com.lorrovio.biblebookmarkfree.options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.lorrovio.biblebookmarkfree.*;
import com.lorrovio.biblebookmarkfree.bookmark2.VerseRef;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class TmpShotTest {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = 822, h = 1462;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shot_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        FreshStart.reset();
        FreshStart.installStrongModule();
        Intent i = new Intent().putExtra("SelectedVerse", "MAT:1:21");
        shot(Robolectric.buildActivity(VerseOptionActivity.class, i).setup().get(), "option");
        shot(Robolectric.buildActivity(StrongDictionaryActivity.class, AppUtils.createStrongIntent(RuntimeEnvironment.getApplication(), "en_KJV-SN", new VerseRef("JHN", 1, 1), "G3056")).setup().get(), "strong");
        shot(Robolectric.buildActivity(BibleOrderActivity.class).setup().get(), "order");
        Intent n = new Intent().putExtra("BookKey", "MAT").putExtra("ChapterNumber", 1).putExtra("VerseNumber", 21);
        shot(Robolectric.buildActivity(NotesActivity.class, n).setup().get(), "notes");
        BibleRepository.fileHelper.record("JHN", 3);
        shot(Robolectric.buildActivity(ReadingHistoryActivity.class).setup().get(), "history");
    }
}
