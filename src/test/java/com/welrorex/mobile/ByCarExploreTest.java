package com.welrorex.mobile;

import android.content.Intent;
import android.widget.ListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ByCarExploreTest {
    @Test
    public void explore() throws Exception {
        Ui.resetServer();
        ShadowChoreographer.setPaused(true);
        Ui.login("demo", "demo123");
        ListCars list = Robolectric.buildActivity(ListCars.class, new Intent().putExtra("page", "byCar")).setup().get();
        ListView lv = list.findViewById(R.id.listcar);
        Ui.until(() -> lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ByCar byCar = Ui.next(ByCar.class);
        AtomicReference<GoogleMap> m = new AtomicReference<>();
        ((SupportMapFragment) byCar.getSupportFragmentManager().findFragmentById(R.id.map_archive)).getMapAsync(m::set);
        GoogleMap map = m.get();
        Ui.until(() -> map.getPolylines().size() > 0);
        System.out.println("EXP before lines=" + map.getPolylines().size() + " markers=" + map.getMarkers().size());
        byCar.findViewById(R.id.route).performClick();
        Ui.settle(2700);
        java.lang.reflect.Field f = ByCar.class.getDeclaredField("animator"); f.setAccessible(true); Object a = f.get(byCar);
        java.lang.reflect.Field g = a.getClass().getDeclaredField("currentIndex"); g.setAccessible(true);
        java.lang.reflect.Field ll = ByCar.class.getDeclaredField("latlog"); ll.setAccessible(true);
        int n = ((java.util.List<?>) ll.get(byCar)).size();
        g.setInt(a, n - 4);
        Ui.settle(8000);
        System.out.println("EXP after lines=" + map.getPolylines().size() + " markers=" + map.getMarkers().size() + " route=" + byCar.findViewById(R.id.route).getVisibility());
    }
}
