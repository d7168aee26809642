/*
 * Read-only record describing one watch face listing (designer, price, preview images, tags, likes
 * and URL) that Android components can pass to each other as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order with matching types, and the
 * framework calls CREATOR to rebuild instances.
 */
package dd.watchdesigner.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DataObject implements Parcelable {
    private String designer;
    private boolean isFree;
    private String preview_round;
    private String preview_square;
    private String price;
    private String projectName;
    private ArrayList<String> tags;
    private String title;
    private String url;
    private int likes;


    public String getDesigner() {
        return designer;
    }
    public boolean isFree() {
        return isFree;
    }
    public String getPreview_round() {
        return preview_round;
    }
    public String getPreview_square() {
        return preview_square;
    }
    public String getPrice() {
        return price;
    }
    public String getProjectName() {
        return projectName;
    }
    public ArrayList<String> getTags() {
        return tags;
    }
    public String getTitle() {
        return title;
    }
    public String getUrl() {
        return url;
    }
    public int getLikes() {
        return likes;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.designer);
        // isFree goes out as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
        dest.writeString(this.preview_round);
        dest.writeString(this.preview_square);
        dest.writeString(this.price);
        dest.writeString(this.projectName);
        // writeStringList records a length before the items, and createStringArrayList builds a
        // new ArrayList from it.
        dest.writeStringList(this.tags);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeInt(this.likes);
    }
    /**
     * Leaves every field at its default; in the shown code, fields are assigned only in the Parcel
     * constructor.
     */
    public DataObject() {
    }
    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on one side but
     * not the other shifts every later read.
     */
    protected DataObject(Parcel in) {
        this.designer = in.readString();
        this.isFree = in.readByte() != 0;
        this.preview_round = in.readString();
        this.preview_square = in.readString();
        this.price = in.readString();
        this.projectName = in.readString();
        this.tags = in.createStringArrayList();
        this.title = in.readString();
        this.url = in.readString();
        this.likes = in.readInt();
    }


    public static final Parcelable.Creator<DataObject> CREATOR = new Parcelable.Creator<DataObject>() {
        @Override
        public DataObject createFromParcel(Parcel source) {
            return new DataObject(source);
        }

        @Override
        public DataObject[] newArray(int size) {
            return new DataObject[size];
        }
    };
}
