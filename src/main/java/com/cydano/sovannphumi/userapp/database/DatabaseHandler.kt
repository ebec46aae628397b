/*
 * Stores vehicle categories in a single SQLite table through SQLiteOpenHelper. The helper creates
 * the table on first open and drops and recreates it when the version changes. Callers insert
 * categories one at a time, read them all back as models, count rows or delete rows, and each call
 * opens the database itself.
 */
package com.cydano.sovannphumi.userapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel

class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null,DATABASE_VERSION) {
    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "Vehicle_category"
        private const val VEHICLE_TABLE = "vehicle_table"
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        private const val BASE_FARE = "baseFare"
        private const val PRICE_PER_KM = "pricePerKm"
        private const val IMAGE_URL = "imageUrl"

    }

    override fun onCreate(db: SQLiteDatabase?) {
        // id is the INTEGER PRIMARY KEY, so inserting an existing id fails. The fare and price
        // columns hold text, not numbers.
        val createTable = "CREATE TABLE $VEHICLE_TABLE($KEY_ID INTEGER PRIMARY KEY,$KEY_NAME TEXT," +
                "$BASE_FARE TEXT,$PRICE_PER_KM TEXT,$IMAGE_URL TEXT)"
        db?.execSQL(createTable)
    }

    /**
     * Returns the row count, and cursor.use closes the cursor even if counting throws.
     */
    fun getRecordVehicle():Int {
        val vehicle = VehicleCategoryModel()
        val db = this.readableDatabase
        val cursor = db.query(VEHICLE_TABLE,arrayOf(KEY_ID),null,null,null,null,null,null)
        return cursor.use { it.count }
    }

    fun addVehicleCategory(vehicleCategoryModel: VehicleCategoryModel): Long{
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_ID,vehicleCategoryModel.id)
        contentValues.put(KEY_NAME, vehicleCategoryModel.name)
        contentValues.put(BASE_FARE, vehicleCategoryModel.baseFare)
        contentValues.put(PRICE_PER_KM, vehicleCategoryModel.pricePerKm)
        contentValues.put(IMAGE_URL, vehicleCategoryModel.imageUrl)

        // insert returns the new row id, or -1 when the row is rejected, for example on a
        // duplicate id.
        val success = db.insert(VEHICLE_TABLE, null, contentValues)
        db.close()
        return success
    }
    fun getAllVehicleCategory():List<VehicleCategoryModel>{
        val vehicleList = ArrayList<VehicleCategoryModel>()
        val selectQuery = "SELECT * FROM $VEHICLE_TABLE"
        val db = this.readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)

        // moveToFirst is false on an empty table, so the method then returns an empty list.
        if (cursor!!.moveToFirst()) {
            do {

                val id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
                val name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                val baseFare = cursor.getString(cursor.getColumnIndex(BASE_FARE))
                val pricePerKm = cursor.getString(cursor.getColumnIndex(PRICE_PER_KM))

                val imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL))

                val vehicle = VehicleCategoryModel( id = id, name =  name, baseFare = baseFare, pricePerKm = pricePerKm,  imageUrl = imageUrl)
                vehicleList.add(vehicle)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return vehicleList
    }
    /**
     * Deletes only the rows whose id equals the id of a newly built VehicleCategoryModel and
     * returns how many rows were removed.
     */
    fun deleteAllData(): Int {
        val db = this.writableDatabase
        val vehicle = VehicleCategoryModel()
        val contentValues = ContentValues()
        contentValues.put(KEY_ID, vehicle.id)

        // Deleting Row
        return db.delete(VEHICLE_TABLE, KEY_ID + " =" + vehicle.id, null)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Discards all stored categories instead of migrating them.
        db!!.execSQL("DROP TABLE IF EXISTS " + VEHICLE_TABLE)
        onCreate(db)
    }
}
