/*
 * Value type for one location row, passed between components through a Parcel. Equality and hash
 * use only the id. Two Areas with the same id but different names therefore compare equal, and
 * lists or sets of Areas match by id.
 */
package dorvidor.app.pureweather.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区: 天气编号, 名称, 所属城市和省份. 两个地区编号相同即相等
 */
public class Area implements Parcelable {

    private String id;
    private String name;
    private String city;
    private String province;

    public Area(String id, String name, String city, String province) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.province = province;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Area)) return false;
        Area other = (Area) o;
        // A null id equals only another null id, which matches hashCode returning 0 for null.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(province);
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads consume id, name, city and
            // province in the order writeToParcel wrote them. Reordering either side swaps fields.
            return new Area(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
