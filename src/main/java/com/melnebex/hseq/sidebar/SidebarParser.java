/*
 * Loads sidebar module definitions off the main thread from the bundled SidebarModules.plist asset
 * and reports them to a listener. doInBackground parses the plist root dictionary, walks its
 * "modules" array and copies each entry into a SidebarModule. onPostExecute then calls
 * parsingCompleted with the list, or parsingFailed when parsing returned null. Any exception fails
 * the whole load rather than producing a partial list.
 */
package com.melnebex.hseq.sidebar;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.melnebex.hseq.models.SidebarModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SidebarParser extends AsyncTask<Void, Void, List<SidebarModule>> {

    private Context context;
    private SidebarParserListener listener;

    public SidebarParser (Context context, SidebarParserListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called from onPostExecute on the main thread: exactly one callback per run, or none if no
     * listener was given.
     */
    public interface SidebarParserListener {
        void parsingCompleted(List<SidebarModule> modules);
        void parsingFailed();
    }

    @Override
    protected List<SidebarModule> doInBackground(Void... params) {
        InputStream is;
        try {
            List<SidebarModule> modules = new ArrayList<>();

            long t1 = System.currentTimeMillis();

            is = context.getAssets().open("SidebarModules.plist");
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(is);
            NSArray modulesArray = (NSArray) rootDict.get("modules");
            NSObject[] moduleObjects = modulesArray.getArray();
            for (NSObject obj : moduleObjects) {
                NSDictionary dict = (NSDictionary) obj;
                SidebarModule module = new SidebarModule();

                // id, title and icon are required: a missing key makes get return null and
                // toString throws, which ends in parsingFailed. "class" and "visiblePrefKey" are
                // optional and left unset when absent.
                module.setId(dict.get("id").toString());
                module.setTitleKey(dict.get("title").toString());
                module.setIconKey(dict.get("icon").toString());
                if (dict.containsKey("class")) {
                    module.setClassName(dict.get("class").toString());
                }
                // "visible" must be a plist boolean; any other type fails the cast and aborts the
                // whole parse.
                module.setVisible((Boolean) dict.get("visible").toJavaObject());
                if (dict.containsKey("visiblePrefKey")) {
                    module.setVisiblePrefKey(dict.get("visiblePrefKey").toString());
                }
                modules.add(module);
            }
            is.close();
            long t2 = System.currentTimeMillis();

            // The logged time covers opening the asset through closing it, including every module
            // conversion.
            Log.i(SidebarParser.class.getSimpleName(), "Parsing time: " + (t2-t1) + " ms");
            return modules;

        } catch (Exception e) {
            e.printStackTrace();
            // null is the failure signal that onPostExecute checks to choose parsingFailed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<SidebarModule> modules) {
        super.onPostExecute(modules);
        if (listener != null) {
            if (modules != null) {
                listener.parsingCompleted(modules);
            }
            else {
                listener.parsingFailed();
            }
        }
    }

}
