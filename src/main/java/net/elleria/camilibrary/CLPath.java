/*
 * Resolves file paths under a base folder chosen at construction, and runs file operations on
 * names relative to it. The constructor picks an app or external storage folder, appends an
 * optional sub path, and creates that folder if absent. Most public methods resolve a relative
 * name through getPath, return early when it does not exist, then act on the resolved File. The
 * recursive helpers create parent chains, empty or remove folder trees, and delete files by age.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * 작성법 :
 * CLPath path = new CLPath(context); 로 생성 후
 * - path.getPath() 혹은 path.getPath("xx.dat") 로 전체 경로를 얻어 사용한다.
 *
 * 기타 : 기본 폴더가 없다면 생성시 자동으로 생성한다.
 */
public class CLPath {

    /**
     * Location selectors for the constructor; PATH_EXTERNAL, like any value not listed here, keeps
     * the external storage root.
     */
    public static final int PATH_CACHE = 0;
    public static final int PATH_DATABASE = 1;
    public static final int PATH_FILES = 2;
    public static final int PATH_EXTERNAL = 3;
    public static final int PATH_EX_CACHE = 4;
    public static final int PATH_EX_FILES = 5;

    private String sPathBase;

    public CLPath(Context context) {
        this(context, PATH_EXTERNAL, "");
    }

    public CLPath(Context context, int location) {
        this(context, location, "");
    }

    public CLPath(Context context, String sSubPath) {
        this(context, PATH_EXTERNAL, sSubPath);
    }
    public CLPath(Context context, int location, String sSubPath) {
        // External storage is the default, replaced only when location matches one of the other
        // selectors.
        File fBase = Environment.getExternalStorageDirectory();
        if(location == PATH_CACHE) fBase = context.getCacheDir();
        if(location == PATH_DATABASE) fBase = context.getDatabasePath("");
        if(location == PATH_FILES) fBase = context.getFilesDir();
        if(location == PATH_EX_CACHE) fBase = context.getExternalCacheDir();
        if(location == PATH_EX_FILES) fBase = context.getExternalFilesDir("");
        String sBase = fBase.getAbsolutePath();
        sPathBase = CLString.addPath(sBase, sSubPath);
        // An empty name resolves to the base itself, so the base folder and its missing parents
        // are created here.
        makeDir("");
    }

    /**
     * Walks upward through CLString.upPath until a path exists, then calls mkdir on the way back
     * down, so parents are made before children.
     */
    private void makeDirSub(String sCheck) {
        String sUp = CLString.upPath(sCheck);
        File f1 = new File(sUp);
        if(!f1.exists()) makeDirSub(sUp);
        File f2 = new File(sCheck);
        f2.mkdir();
    }

    private void deleteAllFiles(String sName, boolean toDir) {
        File f1 = new File(sName);
        File aList[] = f1.listFiles();
        // listFiles() returns null for a non-directory or an unreadable one: nothing to empty.
        if(aList != null) for(File f : aList) {
            // Sub folders are always removed with their contents; only the top folder depends on
            // toDir.
            if(f.isDirectory()) deleteAllFiles(f.getAbsolutePath(), true);
            else f.delete();
        }
        if(toDir) f1.delete();
    }

    /**
     * Folders are walked but never deleted, even when every file in them is removed.
     */
    private void deleteExpiredFiles(String sName, int iExpired) {
        File f1 = new File(sName);
        File aList[] = f1.listFiles();
        if(aList == null) return;   // 폴더가 아님
        for(File f : aList) {
            if(f.isDirectory()) deleteExpiredFiles(f.getAbsolutePath(), iExpired);
            else {
                // lastModified is in epoch milliseconds, which CLDate takes through a Calendar.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(f.lastModified());
                CLDate cd = new CLDate(cal);
                int iDiff = -1 * cd.differenceDaysToday();
                // A file is deleted only when its age exceeds iExpired: with iExpired 7, iDiff
                // must be at least 8.
                if(iExpired < iDiff) f.delete();
            }
        }
    }

    public String getPath() { return sPathBase; }
    public String getPath(String sName) { return CLString.addPath(sPathBase, sName); }

    public boolean isExist(String sName) {
        String s = getPath(sName);
        if(s == null) return false;
        File f = new File(s);
        return f.exists();
    }
    public boolean isDir(String sName) {
        String s = getPath(sName);
        if(s == null) return false;
        File f = new File(s);
        return f.isDirectory();
    }
    public boolean isFile(String sName) {
        String s = getPath(sName);
        if(s == null) return false;
        File f = new File(s);
        return f.isFile();
    }
    public long getFileSize(String sName) {
        String s = getPath(sName);
        if(s == null) return 0;
        File f = new File(s);
        return f.length();
    }

    public void makeDir(String sName) {
        if(sName == null) sName = "";
        // A null name means the base folder; an existing path is left as it is.
        if(isExist(sName)) return;
        String s = getPath(sName);
        if(s == null) return;
        makeDirSub(s);
    }

    public void emptyDir(String sName) {
        if(!isExist(sName)) return;
        String s = getPath(sName);
        if(s == null) return;
        // toDir false keeps the folder itself and deletes only what is inside it.
        deleteAllFiles(s, false);
    }

    public void removeDir(String sName) {
        if(!isExist(sName)) return;
        String s = getPath(sName);
        if(s == null) return;
        // Unlike emptyDir, the named folder is deleted too.
        deleteAllFiles(s, true);
    }

    public void touchFile(String sName) {
        if(!isExist(sName)) return;
        String s = getPath(sName);
        if(s == null) return;
        File f = new File(s);
        // Only a file's modified time is updated; a folder is skipped.
        if(f.isDirectory()) return;
        f.setLastModified(System.currentTimeMillis());
    }

    public void deleteFile(String sName) {
        if(!isExist(sName)) return;
        String s = getPath(sName);
        if(s == null) return;
        File f = new File(s);
        f.delete();
    }

    /**
     * iExpired is passed on to deleteExpiredFiles, which applies it to every file under the named
     * folder.
     */
    public void deleteFileExpired(String sName, int iExpired) {
        if(!isExist(sName)) return;
        String s = getPath(sName);
        if(s == null) return;
        deleteExpiredFiles(s, iExpired);
    }

    /**
     * The copy keeps the source's last path segment as its name inside the other CLPath's base.
     */
    public boolean copyFile(String sSource, CLPath path) {
        String sName = CLString.lastPath(sSource);
        String sPath = path.getPath(sName);
        return copyFile(sSource, sPath);
    }

    /**
     * sSource is relative to this base, while sDest is used as a full path as given.
     * FileOutputStream replaces an existing destination file.
     */
    public boolean copyFile(String sSource, String sDest) {
        if(!isExist(sSource)) return false;
        try {
            File sf = new File(getPath(sSource));
            File df = new File(sDest);
            // The streams are closed on every path, an IOException included.
            try(InputStream in = new FileInputStream(sf); OutputStream out = new FileOutputStream(df)) {
                // Copies in chunks of 10 << 10 = 10240 bytes.
                byte[] buf = new byte[10 << 10];
                int len;
                while((len = in.read(buf)) > 0) out.write(buf, 0, len);
            }
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * asset 파일을 저장 디렉터리에 복사한다.
     * @param context   액티비티 (getAssets() 호출로 필요)
     * @param fAsset    asset 에 있는 파일의 상대 경로
     */
    public boolean copyFromAsset(Context context, String fAsset) {
        // The saved file is named by the asset's last path segment, placed directly under the
        // base.
        String fSave = CLString.lastPath(fAsset);
        return copyFromAsset(context, fAsset, fSave);
    }

    /**
     * asset 파일을 저장 디렉터리에 복사한다.
     * @param context   액티비티 (getAssets() 호출로 필요)
     * @param fAsset    asset 에 있는 파일의 상대 경로
     * @param fSave     저장할 상대경로
     */
    public boolean copyFromAsset(Context context, String fAsset, String fSave) {
        try {
            // The target folder is not created here; if it is missing, opening the stream throws
            // and the method returns false.
            File fOut = new File(getPath(fSave));
            try(InputStream in = context.getAssets().open(fAsset); OutputStream out = new FileOutputStream(fOut)) {
                byte[] buf = new byte[10 << 10];
                int len;
                while((len = in.read(buf)) > 0) out.write(buf, 0, len);
            }
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
