/*
 * Checks that vehicle categories go into the database and come back equal, field for field,
 * through DatabaseHandler over the application context. The first test asserts a count of zero at
 * its start, so each test begins with no stored categories.
 */
package com.cydano.sovannphumi.userapp.database

import androidx.test.core.app.ApplicationProvider
import com.cydano.sovannphumi.userapp.presentation.model.VehicleCategoryModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHandlerTest {
    private val db = DatabaseHandler(ApplicationProvider.getApplicationContext())
    private val tukTuk = VehicleCategoryModel(1, "Tuk-tuk", "3000", "1500", "http://img.example/tuk.png")
    /**
     * A decimal fare string and a null image URL are included to check that both come back
     * unchanged.
     */
    private val car = VehicleCategoryModel(2, "Car", "5000.50", "2500", null)

    @Test
    fun storesCategoriesAndReturnsThemWithTheirCount() {
        assertEquals(0, db.getRecordVehicle())
        assertEquals(emptyList<VehicleCategoryModel>(), db.getAllVehicleCategory())
        // The returned row id equals the category's own id, 2 for car, even though car is inserted
        // before tukTuk.
        assertEquals(2L, db.addVehicleCategory(car))
        assertEquals(1L, db.addVehicleCategory(tukTuk))
        assertEquals(2, db.getRecordVehicle())
        assertEquals(setOf(tukTuk, car), db.getAllVehicleCategory().toSet())
    }

    @Test
    fun aRepeatedIdIsRefusedAndTheStoredRecordStays() {
        db.addVehicleCategory(tukTuk)
        db.addVehicleCategory(car)
        // A second insert with id 1 returns -1; comparing as sets of data classes proves the old
        // name and fare were kept.
        assertEquals(-1L, db.addVehicleCategory(tukTuk.copy(name = "Remork", baseFare = "3500")))
        assertEquals(setOf(tukTuk, car), db.getAllVehicleCategory().toSet())
    }
}
