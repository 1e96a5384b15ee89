package com.lorrovio.biblebookmarkfree.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovio.biblebookmarkfree.BibleRepository;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

/** What the tests of this area share: a Strong's Bible on the storage and a look at the screens. */
final class FreshStart {
    private FreshStart() {
    }

    /**
     * Puts the bundled Bible and the download stand-in's Strong's module on the storage, as after
     * a download; the .idx is the one the stand-in builds.
     */
    static void installStrongModule() throws Exception {
        File bibles = BibleRepository.getBiblesDir();
        for (String ext : new String[] {"txt", "idx"}) {
            FileUtils.copyFile(new File("src/main/assets/Bibles/en_KJV." + ext), new File(bibles, "en_KJV." + ext));
        }
        File modules = new File("stubs/downloadserver/modules");
        for (String ext : new String[] {"txt", "dict", "sn"}) {
            FileUtils.copyFile(new File(modules, "en_KJV-SN." + ext), new File(bibles, "en_KJV-SN." + ext));
        }
        Method index = Class.forName("downloadserver.BibleDownloadServer").getDeclaredMethod("index", byte[].class);
        index.setAccessible(true);
        byte[] text = FileUtils.readFileToByteArray(new File(modules, "en_KJV-SN.txt"));
        FileUtils.writeByteArrayToFile(new File(bibles, "en_KJV-SN.idx"), (byte[]) index.invoke(null, (Object) text));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view under root that shows this text, such as a button without an id. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
