/*
 * Exercises ProductDatabase on the Robolectric application context. Rows made by product() are
 * inserted, read back in insertion order and removed by the id the database assigned. Each test
 * builds its own ProductDatabase.
 */
package app.productdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import app.AppTestCase;
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductDatabaseTest extends AppTestCase {
    /**
     * Builds a Tasks row with a fixed price and an image URL derived from the id. For example, id
     * "11" gives ".../images/11.png". Only the id, name and price are asserted later.
     */
    private static Tasks product(String id, String name) {
        Tasks task = new Tasks();
        task.setProductId(id);
        task.setName(name);
        task.setPrice("QR 25.00");
        task.setImage("http://127.0.0.1/images/" + id + ".png");
        return task;
    }

    @Test
    public void keepsRecentlyViewedProductsUntilDeleted() {
        ProductDatabase db = new ProductDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.insertTask(product("11", "Abaya")));
        assertTrue(db.insertTask(product("12", "Thobe")));

        List<Tasks> all = db.getAllTasks();
        assertEquals(2, all.size());
        assertEquals("11", all.get(0).getProductId());
        assertEquals("Abaya", all.get(0).getName());
        assertEquals("QR 25.00", all.get(0).getPrice());
        assertEquals("12", all.get(1).getProductId());

        // Deletion goes by getId(), the key the database gave the row, not by the product id
        // string "11".
        assertTrue(db.deleteTask(all.get(0).getId()));
        List<Tasks> left = db.getAllTasks();
        assertEquals(1, left.size());
        assertEquals("12", left.get(0).getProductId());
    }

    @Test
    public void deletingAProductThatIsNotStoredReportsFailure() {
        ProductDatabase db = new ProductDatabase(RuntimeEnvironment.getApplication());
        db.insertTask(product("11", "Abaya"));

        // No row holds id 999, so deleteTask reports false and the one stored row is left alone.
        assertFalse(db.deleteTask(999));
        assertEquals(1, db.getAllTasks().size());
    }
}
