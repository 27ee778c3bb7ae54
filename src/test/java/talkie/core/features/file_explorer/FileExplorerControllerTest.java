package talkie.core.features.file_explorer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerControllerTest {

    @Test
    public void renamesInCurrentFolderAndConfirmedPathIsRemovedWithItsContents() throws Exception {
        File dir = Files.createTempDirectory("explorer").toFile();
        File file = new File(dir, "a.txt");
        assertTrue(file.createNewFile());
        File folder = new File(dir, "docs");
        assertTrue(new File(folder, "inner").mkdirs());
        assertTrue(new File(folder, "inner/b.txt").createNewFile());

        FileExplorerController.ExplorerView view = (FileExplorerController.ExplorerView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{FileExplorerController.ExplorerView.class},
                (proxy, method, args) -> null);
        FileExplorerController controller = new FileExplorerController(view);
        assertTrue(controller.listDirectory(dir.getPath()));

        controller.renameFile("a.txt", " c.txt ");
        assertFalse(file.exists());
        assertTrue(new File(dir, "c.txt").exists());

        controller.openPath(folder.getPath());
        assertFalse(folder.exists());
        assertTrue(new File(dir, "c.txt").exists());
    }
}
