/*
 * Persists the signed-in user's profile fields and app-wide client configuration as separate
 * key/value entries in one private SharedPreferences file, exposing each entry as a Kotlin
 * property. Every getter reads through the public get or isGet overloads with a fallback default.
 * Every setter goes through a private save overload that writes one key and calls apply.
 * setClientConfigApp and setProfileSession copy a whole model into many properties, so each
 * assignment in them is its own apply on the same editor. clear wipes every key, after which all
 * properties read back their defaults.
 */
package com.cydano.sovannphumi.userapp.session

import android.content.Context
import android.content.SharedPreferences

import com.cydano.sovannphumi.userapp.constants.K
import com.cydano.sovannphumi.userapp.presentation.model.ClientConfigModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel

/**
 * Holds no cached values itself; every property read and write goes straight to the preferences
 * file.
 */
class ProfileSession(mContext: Context) {
    private val mShare: SharedPreferences
    /**
     * Created once and reused for every write; apply runs after each put, so a change is visible
     * to reads from mShare at once while the disk write happens in the background.
     */
    private val mEditor: SharedPreferences.Editor

    init {
        // Every instance opens the same named file in private mode, so separate ProfileSession
        // objects in one process see each other's writes.
        this.mShare = mContext.getSharedPreferences("RED_TAXI_FILE", Context.MODE_PRIVATE)
        this.mEditor = mShare.edit()
    }

    var userId : String?
        get() = this.get(K.User.USER_ID, "")
        set(value) {
            this.save(K.User.USER_ID, value ?: "")
        }

    /**
     * Reads as 0 when absent; the setter dereferences with !!, so assigning null throws
     * NullPointerException instead of storing a fallback as the other Int properties do.
     */
    var type : Int?
        get() = this.get(K.User.TYPE, 0)
        set(value) {
            this.save(K.User.TYPE, value!!)
        }

    var clientId : String?
        get() = this.get(K.User.CLIENT_ID, "")
        set(value) {
            this.save(K.User.CLIENT_ID, value ?: "")
        }

    var countryCode : String?
        get() = this.get(K.User.COUNTRY_CODE, "")
        set(value) {
            this.save(K.User.COUNTRY_CODE, value ?: "")
        }

    var phoneNumber : String?
        get() = this.get(K.User.PHONE_NUMBER, "")
        set(value) {
            this.save(K.User.PHONE_NUMBER, value ?: "")
        }

    var regionCode : String?
        get() = this.get(K.User.REGION_CODE, "")
        set(value) {
            this.save(K.User.REGION_CODE, value ?: "")
        }

    var emailAddress : String?
        get() = this.get(K.User.EMAIL_ADDRESS, "")
        set(value) {
            this.save(K.User.EMAIL_ADDRESS, value ?: "")
        }

    var resetPasswordToken : String?
        get() = this.get(K.User.RESET_PASSWORD_TOKEN, "")
        set(value) {
            this.save(K.User.RESET_PASSWORD_TOKEN, value ?: "")
        }

    var firstName : String?
        get() = this.get(K.User.FIRST_NAME, "")
        set(value) {
            this.save(K.User.FIRST_NAME, value ?: "")
        }

    var lastName : String?
        get() = this.get(K.User.LAST_NAME, "")
        set(value) {
            this.save(K.User.LAST_NAME, value ?: "")
        }

    var homeAddressName : String?
        get() = this.get(K.User.HOME_ADDRESS, "")
        set(value) {
            this.save(K.User.HOME_ADDRESS, value ?: "")
        }

    var homeLastLatitude : String?
        get() = this.get(K.User.HOME_LAT, "")
        set(value) {
            this.save(K.User.HOME_LAT, value ?: "")
        }

    var homeLastLongitude : String?
        get() = this.get(K.User.HOME_LNG, "")
        set(value) {
            this.save(K.User.HOME_LNG, value ?: "")
        }

    var workAddressName : String?
        get() = this.get(K.User.WORK_ADDRESS, "")
        set(value) {
            this.save(K.User.WORK_ADDRESS, value ?: "")
        }

    var workLastLatitude : String?
        get() = this.get(K.User.WORK_LAT, "")
        set(value) {
            this.save(K.User.WORK_LAT, value ?: "")
        }

    var workLastLongitude : String?
        get() = this.get(K.User.WORK_LNG, "")
        set(value) {
            this.save(K.User.WORK_LNG, value ?: "")
        }

    var profileImageUrl : String?
        get() = this.get(K.User.PROFILE_IMAGE_URL, "")
        set(value) {
            this.save(K.User.PROFILE_IMAGE_URL, value ?: "")
        }

    var id : Int?
        get() = this.get(K.User.ID, 0)
        set(value) {
            this.save(K.User.ID, value ?: 0)
        }

    var createdAt : String?
        get() = this.get(K.User.CREATED_AT, "")
        set(value) {
            this.save(K.User.CREATED_AT, value ?: "")
        }

    var updatedAt : String?
        get() = this.get(K.User.UPDATED_AT, "")
        set(value) {
            this.save(K.User.UPDATED_AT, value ?: "")
        }

    var createdBy : String?
        get() = this.get(K.User.CREATED_BY, "")
        set(value) {
            this.save(K.User.CREATED_BY, value ?: "")
        }

    var updatedBy : Int?
        get() = this.get(K.User.UPDATED_BY, 0)
        set(value) {
            this.save(K.User.UPDATED_BY, value ?: 0)
        }

    var waitingTime : Long?
        get() = this.get(K.User.WAITING_TIME, 0L)
        set(value) {
            this.save(K.User.WAITING_TIME, value ?: 0L)
        }

    /**
     * Non-null, unlike its neighbours: a missing key reads as an empty string, and the setter
     * stores the value as given.
     */
    var accessToken : String
        get() = this.get(K.User.ACCESS_TOKEN, "").toString()
        set(value) {
            this.save(K.User.ACCESS_TOKEN, value)
        }

    /**
     * Read through isGet because no get overload takes a Boolean default; an absent key means
     * false.
     */
    var rememberLogined: Boolean
        get() = this.isGet(K.User.REMEMBER_LOGIN, false)
        set(value) {
            this.save(K.User.REMEMBER_LOGIN, value)
        }

    var customerType : Int?
        get() = this.get(K.User.CUSTOMER_TYPE, 0)
        set(value) {
            this.save(K.User.CUSTOMER_TYPE, value ?: 0)
        }

    var identifyNumber : String?
        get() = this.get(K.User.IDENTIFY_NUMBER, "")
        set(value) {
            this.save(K.User.IDENTIFY_NUMBER, value ?: "")
        }

    var businessShortCode : String?
        get() = this.get(K.User.BUSINESS_SHOT_CODE, "")
        set(value) {
            this.save(K.User.BUSINESS_SHOT_CODE, value ?: "")
        }

    var businessWorkEmail : String?
        get() = this.get(K.User.BUSINESS_WORK_EMAIL, "")
        set(value) {
            this.save(K.User.BUSINESS_WORK_EMAIL, value ?: "")
        }

    var identifyCardImageUrl : String?
        get() = this.get(K.User.IDENTIFY_CARD_IMAGE_URL, "")
        set(value) {
            this.save(K.User.IDENTIFY_CARD_IMAGE_URL, value ?: "")
        }

    /**
     * An absent key reads as 1, but assigning null stores 0, so nulling it and calling clear leave
     * different values.
     */
    var requestStatus : Int?
        get() = this.get(K.User.REQUEST_STATUS, 1)
        set(value) {
            this.save(K.User.REQUEST_STATUS, value ?: 0)
        }

        // Client Config Application.......
    var googleAPIKey : String?
            get() = this.get(K.User.GOOGLE_API_Key, "")
            set(value) {
                // Of the config properties from here on, setClientConfigApp fills every one except
                // the four link properties and languageApp, which it never assigns.
                this.save(K.User.GOOGLE_API_Key, value ?: "")
            }

        var oneSignalID : String?
            get() = this.get(K.User.ONESIGNAL_ID, "")
            set(value) {
                this.save(K.User.ONESIGNAL_ID, value ?: "")
            }

        /**
         * An absent key reads as 20, while setClientConfigApp supplies 10 when the model leaves
         * the field null.
         */
        var minuteForWaitingAccept : Long?
            get() = this.get(K.User.MINUTE_WAITING_ACCEPT, 20L)
            set(value) {
                this.save(K.User.MINUTE_WAITING_ACCEPT, value ?: 0L)
            }

        // stored in seconds, returned in milliseconds
        var repeatReroute : Long?
            get() = this.get(K.User.REPEAT_REROUTE, 5L) * 1000
            set(value) {
                // Stores the number unchanged, so callers pass seconds; storing 5 later reads back
                // as 5000, and an absent key also reads as 5000.
                this.save(K.User.REPEAT_REROUTE, value ?: 0L)
            }

        /**
         * Filled from forceUpdate.enable in setClientConfigApp; an absent key means false.
         */
        var enableUpdateApp : Boolean
            get() = this.isGet(K.User.ENABLE, false)
            set(value) {
                this.save(K.User.ENABLE, value)
            }

        var forceVersion : String?
            get() = this.get(K.User.FORCE_VERSION, "")
            set(value) {
                this.save(K.User.FORCE_VERSION, value ?: "")
            }

        var updateUrl : String?
            get() = this.get(K.User.UPDATE_URL, "")
            set(value) {
                this.save(K.User.UPDATE_URL, value ?: "")
            }

        /**
         * The four link properties share one fallback address for an absent key, but assigning
         * null stores an empty string, which then reads back as empty rather than the fallback.
         */
        var copyRight : String?
            get() = this.get(K.User.COPY_RIGHT, "http://app-site.example/privacy.html")
            set(value) {
                this.save(K.User.COPY_RIGHT, value ?: "")
            }

        var termAndCondition : String?
            get() = this.get(K.User.TERM_CONDITIONS, "http://app-site.example/privacy.html")
            set(value) {
                this.save(K.User.TERM_CONDITIONS, value ?: "")
            }

        var privacyPolicy : String?
            get() = this.get(K.User.PRIVACY_POLICY, "http://app-site.example/privacy.html")
            set(value) {
                this.save(K.User.PRIVACY_POLICY, value ?: "")
            }

        var contactUs : String?
            get() = this.get(K.User.CONTACT_US, "http://app-site.example/privacy.html")
            set(value) {
                this.save(K.User.CONTACT_US, value ?: "")
            }

        /**
         * An absent key reads as en; a null assignment stores an empty string.
         */
        var languageApp : String?
            get() = this.get(K.User.LANGUAGE_APP, "en")
            set(value) {
                this.save(K.User.LANGUAGE_APP, value ?: "")
            }

    /**
     * SharedPreferences throws ClassCastException when a key is read with a different type's
     * getter than it was written with, so each key must always go through one overload.
     */
    private fun save(key: String, value: String) {
        mEditor.putString(key, value)
        mEditor.apply()
    }

    private fun save(key: String, value: Boolean) {
        mEditor.putBoolean(key, value)
        mEditor.apply()
    }

    private fun save(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.apply()
    }

    private fun save(key: String, value: Long) {
        mEditor.putLong(key, value)
        mEditor.apply()
    }

    /** get current session  */
    operator fun get(key: String, def: String): String? {
        // Returns def only when the key is missing; a stored empty string comes back as is.
        return mShare.getString(key, def)
    }

    /** get current boolean  */
    fun isGet(key: String, def: Boolean): Boolean {
        return mShare.getBoolean(key, def)
    }

    /** get current int  */
    operator fun get(key: String, def: Int): Int {
        return mShare.getInt(key, def)
    }

    /** get current long  */
    operator fun get(key: String, def: Long): Long {
        return mShare.getLong(key, def)
    }

    /**
     * Removes every key in the file, profile and config alike, so afterwards requestStatus reads
     * 1, repeatReroute 5000 and languageApp en.
     */
    fun clear() {
        this.mEditor.clear()
        this.mEditor.apply()
    }

    fun setClientConfigApp(items: ClientConfigModel){
        this.googleAPIKey = items.googleAPIKey
        this.oneSignalID = items.oneSignalID
        // Config numbers arrive as strings; a missing one falls back to 10. A non-numeric one
        // makes toLong throw NumberFormatException, which skips the assignments after it, while
        // googleAPIKey and oneSignalID are already saved.
        this.minuteForWaitingAccept = (items.minuteForWaitingAccept ?: "10").toLong()
        // Taken as seconds and stored raw; the getter scales it, so "10" later reads as 10000.
        this.repeatReroute = (items.repeatReroute ?: "10").toLong()
        // A missing forceUpdate block saves false and null version and URL, and the setters turn
        // the nulls into empty strings.
        this.enableUpdateApp = items.forceUpdate?.enable ?: false
        this.forceVersion = items.forceUpdate?.forceVersion
        this.updateUrl = items.forceUpdate?.updateUrl
    }

    fun setProfileSession(items: ProfileModel){
        // The model's id goes into clientId, not into the Int id property. Entries this method
        // never assigns, such as id, type, accessToken and the home and work entries, keep their
        // previous values.
        this.clientId = items.id
        this.createdAt = items.createdAt
        this.updatedAt = items.updatedAt
        this.createdBy = items.createdBy
        this.emailAddress = items.emailAddress ?: ""
        this.firstName = items.firstName
        this.lastName = items.lastName
        // run only groups the three phone fields; a null phoneNumber object stores empty strings
        // for country code, number and region.
        run {
            this.countryCode = items.phoneNumber?.countryCode
            this.phoneNumber = items.phoneNumber?.phoneNumber
            this.regionCode = items.phoneNumber?.regionCode
        }
        this.profileImageUrl = items.profileImageUrl ?: ""
    }
}
