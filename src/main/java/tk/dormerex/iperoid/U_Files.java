/*
 * Collects the paths of files whose names end in one of the given extensions, from one folder and,
 * if asked, from every folder below it, into a shared list that is filled in place and returned.
 */
package tk.dormerex.iperoid;

import java.io.File;
import java.util.ArrayList;

public class U_Files {

    /**
     * Aggiunge a files il percorso completo di ogni file di path con una delle estensioni date.
     * @param path Cartella da leggere
     * @param files Lista a cui aggiungere i file trovati
     * @param subfolders Vero per leggere anche le sottocartelle
     * @param extensions Estensioni senza il punto, confrontate senza badare alle maiuscole
     * @return La lista files. Una cartella che non esiste o non si legge non aggiunge nulla.
     */
    public static ArrayList<String> getFiles(String path, ArrayList<String> files, boolean subfolders, String[] extensions) {
        File[] list = new File(path).listFiles();
        // listFiles gives null for a missing path, for a plain file or on an I/O error.
        if (list == null) {
            return files;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                if (subfolders) {
                    getFiles(f.getPath(), files, true, extensions);
                }
            } else {
                for (String ext : extensions) {
                    // The dot is added before the extension, so "mp3" matches "H.Mp3" but not
                    // "xmp3".
                    if (f.getName().toLowerCase().endsWith("." + ext.toLowerCase())) {
                        files.add(f.getPath());
                        // Stopping at the first match means a file is added once, even when an
                        // extension is repeated.
                        break;
                    }
                }
            }
        }
        return files;
    }
}
