/*
 * Gathers shared string keys in one object. Because const values are inlined at compile time, the
 * code that stores a value and the code that reads it must both use the same constant.
 */
package com.cydano.sovannphumi.userapp.constants

object IntentKey{
    /**
     * Every value here is distinct, so no two keys can overwrite each other when used in the same
     * key-value store.
     */
    const val OBJ_ESTIMATION_KEY = "obj_estimation_key"
    const val CURRENT_RIDE_KEY  = "current_ride_key"
    const val HISTORY_ID_KEY  = "history_id_key"
    const val LOCATION_TITLE  = "location_title"
    const val LOCATION_LATLNG  = "location_latlng"
    const val LATLNG_DROPOFF  =  "latlng_dropoff"
    const val TYPE_NOTIFICATION  = "type_notification"
    const val OBJ_NOTIFICATION = "obj_notification"
    const val OBJ_TRIP_DETAIL = "obj_trip_detail"
    const val OBJ_LATLNG = "obj_latlng"
    const val TITLE_HELP = "title_help"
    const val CONTECT_HELP = "content_help"
    const val ADDRESS_TITLE = "address_title"
    const val OPEN_BY_NOTIFICATION = "open_by_notification"
    const val OPEN_FOR_INVOICE = "open_for_invoice"
    const val POSITION_TYPE_VEHICLE = "position_type_vehicle_key"
    const val PROFILE_OBJ_KEY = "profile_obj_key"


    const val VERIFY_KEY = "verify_key"
    const val PHONE_NUMBER_KEY = "phone_number"
    const val VEHICLE_CATEGORY = "vehicle_category"
}
