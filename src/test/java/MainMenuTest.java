import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * Up and down walk the eight entries of the full menu, and More hands the settings' purchase
 * address to the platform.
 */
public class MainMenuTest {

    @Test
    public void upDownWalkTheEntriesAndMoreRequestsThePurchaseUrl() {
        List<String> requests = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> requests.add(title + " " + text));
        Phone.toMainMenu();
        Phone.key(Phone.UP);
        assertEquals(0, Phone.get("menuIndex"));
        Phone.keys(Phone.DOWN, 9);
        assertEquals(7, Phone.get("menuIndex"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
        Phone.choose(2);
        Phone.await("the platform request", () -> requests.stream().anyMatch(r -> r.contains("http://localhost/more")));
        assertEquals(7, Phone.mode());
    }
}
