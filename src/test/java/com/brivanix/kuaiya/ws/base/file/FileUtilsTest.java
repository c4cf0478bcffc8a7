/*
 * Checks FileUtils against real files in a temporary folder. One group covers the numeric type
 * codes taken from names: 1 image, 2 audio, 3 video, 4 apk, 5 archive, 6 document, 7 folder, 0
 * unknown. Others cover listing and counting by type, sorting by name, time or size, picking a
 * cover file, splitting names for unique naming, and size totals and their text. The file helper
 * sets each file's modification time, and the sort and cover checks depend on it. The default
 * locale is fixed to US for the size-text checks.
 */
package com.brivanix.kuaiya.ws.base.file;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The file rules the app's jobs rest on: type codes by name (icons, inbox categories, share
 * types), listings by type and sort order, the name parts used for unique names, sizes and
 * their text. Plain files in a temporary folder; no Android runtime needed.
 */
public class FileUtilsTest {

    /**
     * A fresh folder per test, deleted afterwards, so listings see only the files the test
     * creates.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Locale savedLocale;

    @Before
    public void setUp() {
        // Size text such as "1.5 KB" depends on the default locale's decimal separator. US is
        // forced, and the old default is put back after each test.
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    /**
     * Writes the given number of zero bytes and sets the modification time. The assertion fails
     * the test early if the file system refuses the time, since sort and cover results would then
     * be meaningless.
     */
    private File file(File folder, String name, int bytes, long modified) throws IOException {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void typeComesFromTheExtensionIgnoringCase() {
        // Extensions are matched ignoring case, so "a.JPG" is an image (1). An unknown extension
        // or no extension gives 0.
        assertEquals(1, FileUtils.getFileType("a.JPG"));
        assertEquals(2, FileUtils.getFileType("b.mp3"));
        assertEquals(3, FileUtils.getFileType("c.mp4"));
        assertEquals(4, FileUtils.getFileType("d.apk"));
        assertEquals(5, FileUtils.getFileType("e.rar"));
        assertEquals(6, FileUtils.getFileType("f.pdf"));
        assertEquals(0, FileUtils.getFileType("g.xyz"));
        assertEquals(0, FileUtils.getFileType("noextension"));
        // Only the last dot of the name counts, not dots in folder names.
        assertEquals(0, FileUtils.getFileType("photos.jpg/readme"));
        // A GIF is both a GIF and an image.
        assertTrue(FileUtils.isGifFile("anim.GIF"));
        assertTrue(FileUtils.isImageFile("anim.gif"));
    }

    @Test
    public void folderIsType7ButSharedAsType0() throws IOException {
        // Being a folder wins over the name: "pictures.jpg" as a directory is type 7, is not an
        // image, and shares as type 0. A plain file shares with the same code as its type.
        File folder = temp.newFolder("pictures.jpg");
        assertEquals(7, FileUtils.getFileType(folder));
        assertEquals(0, FileUtils.getShareFileType(folder));
        assertFalse(FileUtils.isImageFile(folder));
        assertFalse(FileUtils.isGifFile(temp.newFolder("a.gif")));
        File image = file(temp.getRoot(), "x.png", 1, 1000000000000L);
        assertEquals(1, FileUtils.getFileType(image));
        assertEquals(1, FileUtils.getShareFileType(image));
    }

    @Test
    public void listingKeepsOnlyTheTypeAndType0KeepsAll() throws IOException {
        File folder = temp.newFolder("dcim");
        file(folder, "a.jpg", 1, 1000000000000L);
        file(folder, "b.mp4", 1, 1000000000000L);
        new File(folder, "sub").mkdir();
        // Type 1 keeps only a.jpg, while type 0 returns every entry, the "sub" folder included (3
        // in all). Counting type 7 finds the one folder, and type 3 the one video.
        assertEquals(Arrays.asList("a.jpg"), names(FileUtils.getFileList(folder.getPath(), 1)));
        assertEquals(3, FileUtils.getFileList(folder.getPath(), 0).size());
        assertEquals(1, FileUtils.countFiles(folder, 7));
        assertEquals(1, FileUtils.countFiles(folder, 3));
    }

    @Test
    public void missingFolderListsNothing() {
        File missing = new File(temp.getRoot(), "missing");
        // For a folder that does not exist, listFiles returns null, but getFileList returns an
        // empty list. Counting a missing folder or null gives 0, and there is no cover.
        assertNull(FileUtils.listFiles(missing, 0));
        assertTrue(FileUtils.getFileList(missing.getPath(), 0, 0).isEmpty());
        assertEquals(0, FileUtils.countFiles(missing, 0));
        assertEquals(0, FileUtils.countFiles(null, 0));
        assertNull(FileUtils.getCoverFile(missing, 1, 1));
    }

    @Test
    public void sortsByNameTimeOrSize() throws IOException {
        File folder = temp.newFolder("sort");
        file(folder, "b.txt", 30, 2000000000000L);
        file(folder, "C.txt", 10, 3000000000000L);
        file(folder, "a.txt", 20, 1000000000000L);
        String path = folder.getPath();
        // Order 0 is by name ignoring case, so "C.txt" comes last: a, b, C.
        assertEquals(Arrays.asList("a.txt", "b.txt", "C.txt"), names(FileUtils.getFileList(path, 0, 0)));
        // Order 1 is newest first by modification time: C (3000000000000), b (2000000000000), a
        // (1000000000000).
        assertEquals(Arrays.asList("C.txt", "b.txt", "a.txt"), names(FileUtils.getFileList(path, 0, 1)));
        // Order 2 is largest first: b (30 bytes), a (20), C (10).
        assertEquals(Arrays.asList("b.txt", "a.txt", "C.txt"), names(FileUtils.getFileList(path, 0, 2)));
    }

    @Test
    public void unknownSortOrderKeepsTheList() {
        ArrayList<File> files = new ArrayList<>(Arrays.asList(new File("z"), new File("a")));
        // An order code with no meaning, here -1, leaves the list as given rather than failing.
        assertEquals(Arrays.asList("z", "a"), names(FileUtils.getSortFileList(files, -1)));
    }

    @Test
    public void coverIsTheNewestFileOfTheType() throws IOException {
        File folder = temp.newFolder("album");
        file(folder, "old.jpg", 1, 1000000000000L);
        File newest = file(folder, "new.png", 1, 3000000000000L);
        file(folder, "newer.mp4", 1, 4000000000000L);
        // newer.mp4 is the newest file overall, but it is a video, so the newest image, new.png,
        // is the cover for type 1.
        assertEquals(newest, FileUtils.getCoverFile(folder, 1, 1));
    }

    @Test
    public void namePartsForUniqueNames() throws IOException {
        // UniqueNameZipOutputStream turns a taken "d/x.txt" into "d/x_1.txt" from these parts.
        assertEquals("x", FileUtils.getNameWithoutExtension("x.txt"));
        // Only a dot in the last name part starts an extension: "d.dir/x" has none. Only the last
        // dot counts, so "archive.tar.gz" splits into "archive.tar" and "gz".
        assertEquals("txt", FileUtils.getExtension("d/x.txt"));
        assertEquals("", FileUtils.getExtension("d.dir/x"));
        assertEquals("x", FileUtils.getNameWithoutExtension("x"));
        assertEquals("archive.tar", FileUtils.getNameWithoutExtension("archive.tar.gz"));
        assertEquals("gz", FileUtils.getExtension(new File("archive.tar.gz")));
        // Archive and unzip folder names: a folder keeps its whole name, a file loses the extension.
        assertEquals("v1.2", FileUtils.getDisplayName(temp.newFolder("v1.2")));
        assertEquals("clip", FileUtils.getDisplayName(file(temp.getRoot(), "clip.mp4", 1, 1000000000000L)));
    }

    @Test
    public void formatsSizesIn1024Steps() {
        // Units step by 1024 with up to two decimals, and trailing zeros are dropped. For example,
        // 1536 / 1024 = 1.5 KB and 1342177280 / 1073741824 = 1.25 GB.
        assertEquals("0 B", FileUtils.formatSize(0));
        assertEquals("1023 B", FileUtils.formatSize(1023));
        assertEquals("1 KB", FileUtils.formatSize(1024));
        assertEquals("1.5 KB", FileUtils.formatSize(1536));
        assertEquals("5 MB", FileUtils.formatSize(5L * 1024 * 1024));
        assertEquals("1.25 GB", FileUtils.formatSize(1342177280L));
        // TB is the largest unit, so 2048 TB is not carried into a larger one.
        assertEquals("2048 TB", FileUtils.formatSize(2048L * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void sizesCountFolderContents() throws IOException {
        File folder = temp.newFolder("sizes");
        File image = file(folder, "a.jpg", 100, 1000000000000L);
        File sub = new File(folder, "sub");
        assertTrue(sub.mkdir());
        file(sub, "b.jpg", 50, 1000000000000L);
        File video = file(folder, "c.mp4", 25, 1000000000000L);
        // A folder's size counts nested files: 100 + 50 (in "sub") + 25 = 175.
        assertEquals(175, FileUtils.getSize(folder));
        // Only the folder's own images: the one in "sub" is not a direct child.
        assertEquals(100, FileUtils.getSize(folder, 1));
        // The total of a list adds the given files only: 100 + 25 = 125. The folder's size text is
        // its full 175 bytes.
        assertEquals(125, FileUtils.getTotalSize(Arrays.asList(image, video)));
        assertEquals("175 B", FileUtils.formatFileSize(folder));
    }

    @Test
    public void onlyZipJarAndRarExtractionCanBeCancelled() {
        // ZIP, JAR and RAR are cancellable regardless of letter case, and 7z is not.
        assertTrue(FileUtils.isCancellable(new File("a.ZIP")));
        assertTrue(FileUtils.isCancellable(new File("b.jar")));
        assertTrue(FileUtils.isCancellable(new File("c.rar")));
        assertFalse(FileUtils.isCancellable(new File("d.7z")));
    }

    @Test
    public void collectsEachParentFolderOnceInOrder() {
        ArrayList<File> files = new ArrayList<>(Arrays.asList(
                new File("/m/b/1.mp4"), new File("/m/a/2.mp4"), new File("/m/b/3.mp4")));
        // Parents are listed in the order first seen, and a parent is added only once: "/m/b" from
        // the first file, then "/m/a", while the third file's "/m/b" is already present.
        assertEquals(Arrays.asList(new File("/m/b"), new File("/m/a")), FileUtils.collectDirectories(files));
    }
}
