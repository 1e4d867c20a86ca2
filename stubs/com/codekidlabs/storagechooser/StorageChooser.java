// A small working replacement for the folder chooser library, written from this project's calls:
// a dialog that browses the folders on the device, shows where the space stands, and hands the
// chosen folder on. Only the members that the project calls.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class StorageChooser {

    /** Key under which actionSave keeps the chosen path. */
    private static final String KEY_PATH = "storage_chooser_path";
    private static final String PARENT = "..";

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Builder config;
    private OnSelectListener onSelectListener;

    private StorageChooser(Builder config) {
        this.config = config;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * Opens the dialog at the predefined path when it names a folder, else at the external storage
     * root.
     */
    public void show() {
        File start = new File(config.predefinedPath == null ? "" : config.predefinedPath);
        show(start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    private void show(final File folder) {
        File[] found = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        final File[] folders = found == null ? new File[0] : found;
        Arrays.sort(folders);
        final File parent = folder.getParentFile();
        final int first = parent == null ? 0 : 1;
        String[] names = new String[folders.length + first];
        if (parent != null) {
            names[0] = PARENT;
        }
        for (int i = 0; i < folders.length; i++) {
            names[i + first] = folders[i].getName();
        }

        TextView where = new TextView(config.activity);
        where.setPadding(48, 16, 48, 16);
        String text = folder.getPath();
        if (config.memoryBar) {
            text += "\n" + Formatter.formatFileSize(config.activity, folder.getUsableSpace()) + " free of "
                    + Formatter.formatFileSize(config.activity, folder.getTotalSpace());
        }
        where.setText(text);

        new AlertDialog.Builder(config.activity)
                .setTitle(config.dialogTitle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        show(which < first ? parent : folders[which - first]);
                    }
                })
                .setView(where)
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(folder.getPath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void select(String path) {
        if (config.actionSave && config.preferences != null) {
            config.preferences.edit().putString(KEY_PATH, path).apply();
        }
        if (onSelectListener != null) {
            onSelectListener.onSelect(path);
        }
    }

    public static class Builder {

        private Activity activity;
        private String dialogTitle;
        private boolean memoryBar;
        private boolean actionSave;
        private SharedPreferences preferences;
        private String predefinedPath;

        public Builder setDialogTitle(String title) {
            dialogTitle = title;
            return this;
        }

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The dialog is shown on the activity itself, so the fragment manager is not kept. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            this.memoryBar = memoryBar;
            return this;
        }

        /** This chooser always lets the user browse to any folder. */
        public Builder allowCustomPath(boolean allow) {
            return this;
        }

        /** This chooser picks folders only, the "dir" type. */
        public Builder setType(String type) {
            return this;
        }

        public Builder actionSave(boolean save) {
            actionSave = save;
            return this;
        }

        public Builder withPreference(SharedPreferences preferences) {
            this.preferences = preferences;
            return this;
        }

        public Builder withPredefinedPath(String path) {
            predefinedPath = path;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
