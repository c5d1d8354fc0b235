/*
 * Lets the user browse device folders, starting at the app's log folder, and pick a file whose
 * path is handed back to the calling activity. onCreate reads three filter flags from the
 * launching intent and calls loadDirectory. loadDirectory rebuilds entries from a folder listing
 * and shows them through FileListAdapter. onListItemClick either loads the clicked folder through
 * loadDirectory and saves it as the current folder, or asks the user to confirm a file and
 * finishes with that file's path. Both methods share entries, so a clicked position always indexes
 * the list from the latest load.
 */
package com.minevan.gnettracklite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Browser extends ListActivity
{
    /**
     * Replaced by each loadDirectory call; list positions reported by onListItemClick index into
     * it.
     */
    private List<FileEntry> entries = null;
    /**
     * The "../" parent entry is left out only when the requested path string equals this value
     * exactly.
     */
    private String rootPath = "/";
    private TextView pathLabel;
    String selectedPath = "";
    String previousPath = "";
    String logFolder = "/";
    /**
     * Filter flags taken from the SETTINGS, LOGFILE and FLOORPLAN intent extras; they stay false
     * when the intent has no extras.
     */
    boolean filterSettings = false;
    boolean logFilesOnly = false;
    boolean floorplanOnly = false;

    /**
     * Pads the view by the system bar insets so content is not drawn under the status or
     * navigation bar. Returning CONSUMED stops the insets from being passed on to child views.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        try {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        } catch (Exception exc) { }
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        try
        {
            File file = new File(entries.get(position).path);
            
            previousPath = selectedPath;
            
            // Kept in a field because the confirm dialog's OK listener reads it after this method
            // has returned.
            selectedPath = entries.get(position).path;
            
            if (file.isDirectory())
            {
                if (file.canRead())
                {
                    // Stores the opened folder under the "currentfolder" preference key before
                    // listing it; commit writes it synchronously.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("currentfolder", entries.get(position).path);
                    editor.commit();
                    
                    loadDirectory(entries.get(position).path);
                }
                else
                {
                    // A folder that cannot be read only shows a dialog whose OK does nothing, and
                    // the current listing stays on screen.
                    new AlertDialog.Builder(this).setTitle("Can not open: [" + file.getName() + "]").setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }).show();
                }
            }
            else
            {
                // Choosing a file asks for confirmation. On OK the activity returns RESULT_OK with
                // the path in the "selectedfile" extra and closes.
                new AlertDialog.Builder(this).setTitle("Select file " + file.getName() + "?").setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("selectedfile", selectedPath);
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        }).show();
            }
        }
        catch (Exception exc)
        {
        }
    }
    
    /**
     * Lists the folder at path, sorts it, filters it by type and flags, and installs the result as
     * the list adapter. The header label shows the requested path unless both listing attempts
     * fail, in which case it shows the log folder.
     */
    void loadDirectory(String path)
    {
        pathLabel.setText("> " + path);
        entries = new ArrayList<>();
        File f = new File(path);
        File[] files = f.listFiles();
        
        try 
        {
            // listFiles returns null when the path is not a readable folder, and the listing then
            // falls back to the app's log folder.
            if (files == null)
            {
                f = new File(MainActivity.storagePath + "/" + MainActivity.appName + "_Logs");
                files = f.listFiles();
                
                if (files == null)
                {
                    f = new File(MainActivity.storagePath + "/" + MainActivity.appName + "_Logs");
                    files = f.listFiles();
                    pathLabel.setText("> " + f.getAbsolutePath());
                }
            }
            
            
            // Names are compared in lower case, and folder names get a leading space so that they
            // sort before files. For example, folder "Logs" becomes " logs" and file "A.png"
            // becomes "a.png"; the space is lower than "a", so the folder comes first.
            Arrays.sort(files, new Comparator()
                    {
                        public int compare(Object o1, Object o2)
                        {
                            String name1 = ((File) o1).getName();
                            String name2 = ((File) o2).getName();
                            
                            name1 = name1.toLowerCase(Locale.getDefault());
                            name2 = name2.toLowerCase(Locale.getDefault());
                            
                            if (((File) o1).isDirectory())
                            {
                                name1 = " " + name1;
                            }
                            if (((File) o2).isDirectory())
                            {
                                name2 = " " + name2;
                            }
                            
                            return name1.compareTo(name2);
                        }
                    });
                    
                    if (!path.equals(rootPath))
                    {
                        // Points at the parent of the folder actually listed, which is the
                        // fallback folder if a fallback happened. It is flagged false, but
                        // clicking it still opens a folder because onListItemClick checks the file
                        // itself.
                        entries.add(new FileEntry("../", f.getParent(), false));
                    }
                    
                    for (int i = 0; i < files.length; i ++)
                    {
                        File file = files[i];
                        
                        FileEntry entry = null;
                        
                        // Folders and .jpg/.jpeg/.png/.bmp files are always shown. Names ending in
                        // .txt appear only with SETTINGS or LOGFILE set, and names ending in
                        // "index.txt" only with FLOORPLAN set. Anything else is skipped.
                        if (file.isDirectory())
                        {
                            entry = new FileEntry(file.getName() + "/", file.getPath(), true);
                        }
                        else if (file.getName().endsWith(".jpg") ||
                                file.getName().endsWith(".jpeg") ||
                                file.getName().endsWith(".png") ||
                                file.getName().endsWith(".bmp")) // images
                        {
                            entry = new FileEntry(file.getName(), file.getPath(), false);
                        }
                        else if (filterSettings && (file.getName().endsWith(".txt"))) // TXT files
                        {
                            entry = new FileEntry(file.getName(), file.getPath(), false);
                        }
                        else if (logFilesOnly && (file.getName().endsWith(".txt"))) // TXT files
                        {
                            entry = new FileEntry(file.getName(), file.getPath(), false);
                        }
                        else if (floorplanOnly && (file.getName().endsWith("index.txt"))) // TXT files
                        {
                            entry = new FileEntry(file.getName(), file.getPath(), false);
                        }
                        else
                        {
                            continue;
                        }
                        
                        entries.add(entry);
                    }
                    
                    // The adapter is set only after the whole list is built, so an exception
                    // before this point leaves the previous listing visible.
                    setListAdapter(new FileListAdapter(this, R.layout.layout_file_row, entries));
        }
        catch (Exception exc)
        {
        }
    }
    
    @Override
    public void onBackPressed()
    {
        try
        {
            // If the default back handling throws, it is tried once more, and a second failure
            // propagates.
            super.onBackPressed();
        }
        catch (Exception e)
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_file_browser);

        try 
        {
            // Edge-to-edge insets handling is applied only on API 35 and above; light bar
            // appearance is turned off, so bar icons are drawn light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
            {
                final View rootView = findViewById(android.R.id.content);
                ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                    return applyInsets(v, insets);
                });
                WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
                windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
                windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);            
            }
        } catch (Exception exc) { }

        Bundle extras = null;
        
        try
        {
            extras = getIntent().getExtras();
            
            if (extras != null)
            {
                // getBoolean returns false for any key that is missing.
                filterSettings = extras.getBoolean("SETTINGS");
                logFilesOnly = extras.getBoolean("LOGFILE");
                floorplanOnly = extras.getBoolean("FLOORPLAN");
            }
        }
        catch (Exception exc)
        {
        }
        
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        logFolder = MainActivity.storagePath + "/" + MainActivity.appName + "_Logs";
        
        // Showing path to current loading directory
        pathLabel = findViewById(R.id.browsepath);
        
        // pathLabel has to be assigned before this call, because loadDirectory writes to it first.
        loadDirectory(logFolder);
    }
}
