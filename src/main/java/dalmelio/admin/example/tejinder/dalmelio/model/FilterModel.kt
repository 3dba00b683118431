/*
 * Holds a brand or category filter entry with a click flag, and implements Parcelable so it can
 * travel in an Android Parcel. writeToParcel and createFromParcel must keep the same field order:
 * name, brand_id, category_id, then the flag.
 */
package dalmelio.admin.example.tejinder.dalmelio.model

import android.os.Parcel
import android.os.Parcelable

class FilterModel(val name: String, var brand_id: String, var category_id: String, var iscliked: Boolean = false) :
    Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(brand_id)
        parcel.writeString(category_id)
        // The flag is stored as an int, with true as 1 and false as 0.
        parcel.writeInt(if (iscliked) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<FilterModel> {
        /**
         * Reads the fields back in the order they were written, and any nonzero int becomes true.
         */
        override fun createFromParcel(parcel: Parcel): FilterModel = FilterModel(
            name = parcel.readString()!!,
            brand_id = parcel.readString()!!,
            category_id = parcel.readString()!!,
            iscliked = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<FilterModel?> = arrayOfNulls(size)
    }
}
