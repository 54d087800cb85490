// Stand-in for the device's geocoding service: a Robolectric shadow of android.location.Geocoder that looks a place
// name up (whole name, any case) in the gazetteer stubs/resources/gazetteer.tsv. Registered in robolectric.properties.
package standin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

@Implements(Geocoder.class)
public class GazetteerGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        Scanner places = new Scanner(GazetteerGeocoder.class.getResourceAsStream("/gazetteer.tsv"), "UTF-8");
        while (places.hasNextLine() && found.size() < maxResults) {
            String[] place = places.nextLine().split("\t");
            if (place[0].equalsIgnoreCase(locationName.trim())) {
                Address address = new Address(Locale.getDefault());
                address.setLocality(place[0]);
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                found.add(address);
            }
        }
        places.close();
        return found;
    }
}
