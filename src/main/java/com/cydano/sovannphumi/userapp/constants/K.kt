/*
 * Groups string constants under nested objects of K, so callers refer to them as K.Fragment.HOME,
 * K.User.USER_ID and so on, and defines two data classes for account and profile records. Kotlin
 * objects are singletons, so each constant is created once and shared, and ISEMAILVERIFY is the
 * only value that can change. Both data classes implement java.io.Serializable, so instances can
 * go through Java serialization, which needs every field value to be serializable too.
 */
package com.cydano.sovannphumi.userapp.constants

import java.io.Serializable

class K {

    /**
     * Screen identifiers compared as case-sensitive strings; HELP is the only value written in
     * upper case.
     */
    object Fragment{
        val HOME: String = "home"
        val MY_TRIP: String = "my_trip"
        val NOTIFICATION: String = "notification"
        val PROFILE: String = "profile"
        val HELP: String = "HELP"
    }

    /**
     * Both segments end in a slash, so FOLDER_NAME + FOLDER_DOCUMENT_NAME joins to
     * "RedTaxi/Photo/" with no separator added.
     */
    object File{
        val FOLDER_NAME: String = "RedTaxi/"
        val FOLDER_DOCUMENT_NAME: String = "Photo/"
    }

    /**
     * Key strings mix camelCase and snake_case, so each must be used exactly as written to match
     * the same entry.
     */
    object User{
        val USER_ID: String = "userId"
        val TYPE: String = "type"
        val CLIENT_ID: String = "clientId"
        val EMAIL_ADDRESS: String = "emailAddress"
        val RESET_PASSWORD_TOKEN: String = "resetPasswordToken"
        val FIRST_NAME: String = "firstName"
        val LAST_NAME: String = "lastName"
        val HOME_ADDRESS: String = "home_address"
        val HOME_LAT: String = "home_lat"
        val HOME_LNG: String = "home_lng"
        val WORK_ADDRESS: String = "work_address"
        val WORK_LAT: String = "work_lat"
        val WORK_LNG: String = "work_lng"
        val PROFILE_IMAGE_URL: String = "profileImageUrl"
        val ID: String = "id"
        val CREATED_AT: String = "createdAt"
        val UPDATED_AT: String = "updatedAt"
        val CREATED_BY: String = "createdBy"
        val UPDATED_BY: String = "updatedBy"
        val CUSTOMER_TYPE: String = "customerType"
        val IDENTIFY_NUMBER: String = "identifyNumber"
        val BUSINESS_SHOT_CODE: String = "businessShortCode"
        val BUSINESS_WORK_EMAIL: String = "businessWorkEmail"
        val IDENTIFY_CARD_IMAGE_URL: String = "identifyCardImageUrl"
        val REQUEST_STATUS: String = "requestStatus"
        val WAITING_TIME: String = "waiting_time"

        val ACCESS_TOKEN: String = "accessToken"
        val REMEMBER_LOGIN: String = "rememberLogin"
        val COUNTRY_CODE: String = "country_code"
        val PHONE_NUMBER: String = "phone_number"
        val REGION_CODE: String = "region_code"
        val LOGIN_TYPE: String = "login_type"
        /**
         * Unlike its neighbours this key is declared var, so any code can reassign it, and every
         * later reader gets the last assigned value.
         */
        var ISEMAILVERIFY: String = "isemail_verify"
        val GOOGLE_API_Key: String = "googleAPIKey"
        val ONESIGNAL_ID: String = "oneSignalID"
        val MINUTE_WAITING_ACCEPT: String = "minuteForWaitingAccept"
        val REPEAT_REROUTE: String = "repeatReroute"
        val ENABLE: String = "enable"
        val FORCE_VERSION: String = "forceversion"
        val UPDATE_URL: String = "update_url"
        val COPY_RIGHT: String = "copy_right"
        val LANGUAGE_APP: String = "language_app"
        val TERM_CONDITIONS: String = "term_conditions"
        val PRIVACY_POLICY: String = "privacy_policy"
        val CONTACT_US: String = "contact_us"
    }


    /**
     * All fields are non-null; extraFields is typed Any, so serializing an instance throws
     * NotSerializableException when that value isn't Serializable.
     */
    data class AccountModel (
            val accessToken: String,
            val expiresIn: String,
            val userId: Int,
            val extraFields: Any,
            val type: String
    ): Serializable

    /**
     * Data class equals and hashCode compare all 21 constructor fields, so two profiles that
     * differ only in version are unequal.
     */
    data class ProfileModel (
            val clientId: String,
            val clientSecret: String,
            val username: String,
            val emailAddress: String,
            val resetPasswordTokenExpiresTime: String,
            val resetPasswordToken: String,
            val isSystem: String,
            val lastLoginAt: String,
            val type: Int,
            val firstName: String,
            val lastName: String,
            val profileImageUrl: String,
            val staffId: Int,
            val taxiId: Int,
            val id: Int,
            val createdAt: String,
            val updatedAt: String,
            val createdBy: Int,
            val updatedBy: Int,
            val state: Int,
            val version: Int
    ): Serializable
}
