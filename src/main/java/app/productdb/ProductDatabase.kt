/*
 * Keeps saved products in one SQLite table through SQLiteOpenHelper. onCreate builds productList;
 * insertTask and deleteTask each open the writable database, change one row and close it.
 * getAllTasks reads every row back into Tasks objects. Every column except the integer primary key
 * Id is TEXT, so product id and price are stored and returned as strings. Raising DATABASE_VERSION
 * makes onUpgrade drop the table and rebuild it empty.
 */
package app.productdb

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dalmelio.admin.example.tejinder.dalmelio.model.Tasks

class ProductDatabase(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        val DATABASE_VERSION = 1
        val DATABASE_NAME = "QtSouq"
        val TABLE_NAME = "productList"
        val COLUMN_ID = "Id"
        val COLUMN_NAME = "Name"
        val COLUMN_PRODUCT_ID = "Productid"
        val COLUMN_PRICE = "Price"
        val COLUMN_IMAGE = "image"

    }
    override fun onCreate(db: SQLiteDatabase) {
        // Id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that leave it out get a new
        // number assigned.
        val CREATE_TABLE = (("CREATE TABLE " + TABLE_NAME) + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_NAME
                + " TEXT, " + COLUMN_PRODUCT_ID + " TEXT, " + COLUMN_PRICE
                + " TEXT, " + COLUMN_IMAGE + " TEXT);")
        db.execSQL(CREATE_TABLE)
    }

    fun insertTask(tasks: Tasks): Boolean {
        // Gets the data repository in write mode
        val db = writableDatabase

        // Create a new map of values, where column names are the keys
        val values = ContentValues()
        values.put(COLUMN_NAME, tasks.name)
        values.put(COLUMN_PRODUCT_ID, tasks.productId)
        values.put(COLUMN_PRICE, tasks.price)
        values.put(COLUMN_IMAGE, tasks.image)

        // Insert the new row, returning the primary key value of the new row
        val newRowId = db.insert(TABLE_NAME, null, values)
        db.close()
        // The Long row id is converted to Int before the -1 check.
        return newRowId.toString().toInt() != -1
    }


    /**
     * Deletes by Id, not by product id; since Id is the primary key at most one row matches, and
     * the result is false when none did.
     */
    fun deleteTask(id: Int): Boolean {
        // Gets the data repository in write mode
        val db = writableDatabase

        // Define 'where' part of query.
        val selection = COLUMN_ID + "=?"

        // Specify arguments in placeholder order.
        val selectionArgs = arrayOf(id.toString())

        // Issue SQL statement.
        val deletedRows = db.delete(TABLE_NAME, selection, selectionArgs)

        db.close()

        return deletedRows != 0
    }


    /**
     * Returns rows in the table's scan order as new Tasks objects; an empty table gives an empty
     * list. The database is opened here but left open.
     */
    public fun getAllTasks(): List<Tasks> {
        val db = writableDatabase
        val taskList = ArrayList<Tasks>()

        val selectQuery = "SELECT  * FROM " + TABLE_NAME

        val cursor = db.rawQuery(selectQuery, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    var task = Tasks()
                    // Id is read as a string and converted with toInt.
                    task.id = cursor.getString(cursor.getColumnIndex(COLUMN_ID)).toInt()
                    task.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME))
                    task.productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))
                    task.price = cursor.getString(cursor.getColumnIndex(COLUMN_PRICE))
                    task.image = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE))
                    taskList.add(task)
                } while (cursor.moveToNext())
            }
        }

        cursor.close()
        return taskList
    }

    /**
     * Drops the table and recreates it from onCreate, so all stored rows are lost on any version
     * change.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }
}
