/*
 * Maps Android layout resource ids and view tags to the binding classes that wrap inflated
 * layouts, for the androidx data binding library. getDataBinder turns a layout resource id into a
 * small local number from 1 to 41 through INTERNAL_LAYOUT_ID_LOOKUP. It then switches on that
 * number, checks that the root view's tag names the same layout, and builds the matching binding.
 * getLayoutId works the other way, from a tag string back to a resource id, through
 * InnerLayoutIdLookup, while convertBrIdToString reads InnerBrLookup. All tables are static,
 * filled once at class initialization and only read afterwards, and collectDependencies adds the
 * library's base adapters mapper beside this one.
 */
package com.cydano.sovannphumi.userapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydano.sovannphumi.userapp.databinding.ActivityBookingDetailBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityChangePasswordBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityCompletedBookingBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityConfirmBookingBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityCropPhotoBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityCurrentBookingDetailBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityDriverInfoBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityDriverRouteBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityDropoffLocationBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityHelpBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityHelpDetailBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityHomeScreenBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityLoginScreenBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityMyAccountBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityMyBookingBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityNewPasswordBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityNotificationBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityNotificationDetailBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityRequestRideBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityResetPasswordBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivitySearchDriverBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivitySearchLocationBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivitySignUpBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityTermConditionBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityUpdateProfileBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityVehicleCategoryBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityVerificationCodeBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ActivityVerifyPhoneNumberBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.AppBarHomeScreenBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.CustomSheetDialogCancelBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.CustomizeDriverDialogBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.CutomizeVehicleTypeBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.FragmentNewHomeBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.FragmentProfileBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ItemHelpBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ItemMyBookingBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ItemNotificationBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ItemSearchLocationBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.ItemVehicleBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.TempleRecyclerivewBindingImpl;
import com.cydano.sovannphumi.userapp.databinding.TempleToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance fields, so every instance answers each call the same way from the shared
 * static tables, and calls need no particular order.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a key it does not
   * hold. The value 0 must therefore mean "not one of these layouts", and getDataBinder tests
   * localizedLayoutId > 0 for exactly that.
   */
  private static final int LAYOUT_ACTIVITYBOOKINGDETAIL = 1;

  /**
   * Each local number must be unique. The switch in getDataBinder uses them as case labels, and a
   * repeated value would not compile.
   */
  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 2;

  private static final int LAYOUT_ACTIVITYCOMPLETEDBOOKING = 3;

  private static final int LAYOUT_ACTIVITYCONFIRMBOOKING = 4;

  private static final int LAYOUT_ACTIVITYCROPPHOTO = 5;

  private static final int LAYOUT_ACTIVITYCURRENTBOOKINGDETAIL = 6;

  private static final int LAYOUT_ACTIVITYDRIVERINFO = 7;

  private static final int LAYOUT_ACTIVITYDRIVERROUTE = 8;

  private static final int LAYOUT_ACTIVITYDROPOFFLOCATION = 9;

  private static final int LAYOUT_ACTIVITYHELP = 10;

  private static final int LAYOUT_ACTIVITYHELPDETAIL = 11;

  private static final int LAYOUT_ACTIVITYHOMESCREEN = 12;

  private static final int LAYOUT_ACTIVITYLOGINSCREEN = 13;

  private static final int LAYOUT_ACTIVITYMYACCOUNT = 14;

  private static final int LAYOUT_ACTIVITYMYBOOKING = 15;

  private static final int LAYOUT_ACTIVITYNEWPASSWORD = 16;

  private static final int LAYOUT_ACTIVITYNOTIFICATION = 17;

  private static final int LAYOUT_ACTIVITYNOTIFICATIONDETAIL = 18;

  private static final int LAYOUT_ACTIVITYREQUESTRIDE = 19;

  private static final int LAYOUT_ACTIVITYRESETPASSWORD = 20;

  private static final int LAYOUT_ACTIVITYSEARCHDRIVER = 21;

  private static final int LAYOUT_ACTIVITYSEARCHLOCATION = 22;

  private static final int LAYOUT_ACTIVITYSIGNUP = 23;

  private static final int LAYOUT_ACTIVITYTERMCONDITION = 24;

  private static final int LAYOUT_ACTIVITYUPDATEPROFILE = 25;

  private static final int LAYOUT_ACTIVITYVEHICLECATEGORY = 26;

  private static final int LAYOUT_ACTIVITYVERIFICATIONCODE = 27;

  private static final int LAYOUT_ACTIVITYVERIFYPHONENUMBER = 28;

  private static final int LAYOUT_APPBARHOMESCREEN = 29;

  private static final int LAYOUT_CUSTOMSHEETDIALOGCANCEL = 30;

  private static final int LAYOUT_CUSTOMIZEDRIVERDIALOG = 31;

  private static final int LAYOUT_CUTOMIZEVEHICLETYPE = 32;

  private static final int LAYOUT_FRAGMENTNEWHOME = 33;

  private static final int LAYOUT_FRAGMENTPROFILE = 34;

  private static final int LAYOUT_ITEMHELP = 35;

  private static final int LAYOUT_ITEMMYBOOKING = 36;

  private static final int LAYOUT_ITEMNOTIFICATION = 37;

  private static final int LAYOUT_ITEMSEARCHLOCATION = 38;

  private static final int LAYOUT_ITEMVEHICLE = 39;

  private static final int LAYOUT_TEMPLERECYCLERIVEW = 40;

  /**
   * The highest local number, 41, equals the count of layouts and the initial capacity of both
   * lookup tables. Adding a layout needs a new number here, a put in each static block, a tag
   * entry in InnerLayoutIdLookup and a case in getDataBinder.
   */
  private static final int LAYOUT_TEMPLETOOLBAR = 41;

  /**
   * Keys are R.layout resource ids and values are the local numbers above. Being int-to-int, the
   * table avoids boxing. The capacity of 41 is only a starting size; the array grows if more
   * entries are put.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(41);

  static {
    // Runs once when the class is initialized, before any method can read the table. A layout left
    // out here yields 0 from the lookup, so getDataBinder returns null for it even if a case for
    // it exists below.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_booking_detail, LAYOUT_ACTIVITYBOOKINGDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_completed_booking, LAYOUT_ACTIVITYCOMPLETEDBOOKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_booking, LAYOUT_ACTIVITYCONFIRMBOOKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_crop_photo, LAYOUT_ACTIVITYCROPPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_current_booking_detail, LAYOUT_ACTIVITYCURRENTBOOKINGDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_driver_info, LAYOUT_ACTIVITYDRIVERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_driver_route, LAYOUT_ACTIVITYDRIVERROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dropoff_location, LAYOUT_ACTIVITYDROPOFFLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_help, LAYOUT_ACTIVITYHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_help_detail, LAYOUT_ACTIVITYHELPDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_screen, LAYOUT_ACTIVITYHOMESCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_screen, LAYOUT_ACTIVITYLOGINSCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_account, LAYOUT_ACTIVITYMYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_my_booking, LAYOUT_ACTIVITYMYBOOKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_password, LAYOUT_ACTIVITYNEWPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notification, LAYOUT_ACTIVITYNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notification_detail, LAYOUT_ACTIVITYNOTIFICATIONDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_request_ride, LAYOUT_ACTIVITYREQUESTRIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reset_password, LAYOUT_ACTIVITYRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search_driver, LAYOUT_ACTIVITYSEARCHDRIVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search_location, LAYOUT_ACTIVITYSEARCHLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sign_up, LAYOUT_ACTIVITYSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_term_condition, LAYOUT_ACTIVITYTERMCONDITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_update_profile, LAYOUT_ACTIVITYUPDATEPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vehicle_category, LAYOUT_ACTIVITYVEHICLECATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verification_code, LAYOUT_ACTIVITYVERIFICATIONCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verify_phone_number, LAYOUT_ACTIVITYVERIFYPHONENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_home_screen, LAYOUT_APPBARHOMESCREEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_sheet_dialog_cancel, LAYOUT_CUSTOMSHEETDIALOGCANCEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.customize_driver_dialog, LAYOUT_CUSTOMIZEDRIVERDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cutomize_vehicle_type, LAYOUT_CUTOMIZEVEHICLETYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_new_home, LAYOUT_FRAGMENTNEWHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_help, LAYOUT_ITEMHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_my_booking, LAYOUT_ITEMMYBOOKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_notification, LAYOUT_ITEMNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_location, LAYOUT_ITEMSEARCHLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vehicle, LAYOUT_ITEMVEHICLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.temple_recyclerivew, LAYOUT_TEMPLERECYCLERIVEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.temple_toolbar, LAYOUT_TEMPLETOOLBAR);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: layoutId equal to R.layout.activity_help gives 10, which selects the
    // LAYOUT_ACTIVITYHELP case. A view tagged "layout/activity_help_0" then produces an
    // ActivityHelpBindingImpl.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Any layout id that is not in the table, such as one belonging to another module, gives 0
    // here. That skips all checks and falls through to return null, so this mapper yields no
    // binding for it.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be one of these, so views from unrelated
      // layouts are never inspected.
      final Object tag = view.getTag();
      // A tagless root view fails with a RuntimeException before any case is tried. A matching
      // layout id alone is never enough to build a binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case has the same shape: an exact string match on the tag, then either
        // construction or an IllegalArgumentException. The literal is placed first in equals, so a
        // tag of any type, including a non-String object, is compared without a cast and simply
        // fails to match.
        case  LAYOUT_ACTIVITYBOOKINGDETAIL: {
          // Example mismatch: layoutId for activity_booking_detail with a view tagged
          // "layout/activity_help_0" fails the equals. It throws with the received tag in the
          // message instead of building a binding over the wrong view tree.
          if ("layout/activity_booking_detail_0".equals(tag)) {
            // Each call builds a new binding from the component and the root view. Nothing in this
            // class caches or reuses a binding for a view.
            return new ActivityBookingDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_booking_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ActivityChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMPLETEDBOOKING: {
          if ("layout/activity_completed_booking_0".equals(tag)) {
            return new ActivityCompletedBookingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_completed_booking is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMBOOKING: {
          if ("layout/activity_confirm_booking_0".equals(tag)) {
            return new ActivityConfirmBookingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_booking is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCROPPHOTO: {
          if ("layout/activity_crop_photo_0".equals(tag)) {
            return new ActivityCropPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_crop_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCURRENTBOOKINGDETAIL: {
          if ("layout/activity_current_booking_detail_0".equals(tag)) {
            return new ActivityCurrentBookingDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_current_booking_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRIVERINFO: {
          if ("layout/activity_driver_info_0".equals(tag)) {
            return new ActivityDriverInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_driver_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRIVERROUTE: {
          if ("layout/activity_driver_route_0".equals(tag)) {
            return new ActivityDriverRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_driver_route is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDROPOFFLOCATION: {
          if ("layout/activity_dropoff_location_0".equals(tag)) {
            return new ActivityDropoffLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dropoff_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHELP: {
          if ("layout/activity_help_0".equals(tag)) {
            return new ActivityHelpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_help is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHELPDETAIL: {
          if ("layout/activity_help_detail_0".equals(tag)) {
            return new ActivityHelpDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_help_detail is invalid. Received: " + tag);
        }
        // The tag check and the case number are tied together. Renaming a layout means changing
        // its R.layout key, its tag literal here, its error text and its entry in
        // InnerLayoutIdLookup together.
        case  LAYOUT_ACTIVITYHOMESCREEN: {
          if ("layout/activity_home_screen_0".equals(tag)) {
            return new ActivityHomeScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINSCREEN: {
          if ("layout/activity_login_screen_0".equals(tag)) {
            return new ActivityLoginScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYACCOUNT: {
          if ("layout/activity_my_account_0".equals(tag)) {
            return new ActivityMyAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYBOOKING: {
          if ("layout/activity_my_booking_0".equals(tag)) {
            return new ActivityMyBookingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_booking is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWPASSWORD: {
          if ("layout/activity_new_password_0".equals(tag)) {
            return new ActivityNewPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTIFICATION: {
          if ("layout/activity_notification_0".equals(tag)) {
            return new ActivityNotificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTIFICATIONDETAIL: {
          if ("layout/activity_notification_detail_0".equals(tag)) {
            return new ActivityNotificationDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notification_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREQUESTRIDE: {
          if ("layout/activity_request_ride_0".equals(tag)) {
            return new ActivityRequestRideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_request_ride is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRESETPASSWORD: {
          if ("layout/activity_reset_password_0".equals(tag)) {
            return new ActivityResetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCHDRIVER: {
          if ("layout/activity_search_driver_0".equals(tag)) {
            return new ActivitySearchDriverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search_driver is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCHLOCATION: {
          if ("layout/activity_search_location_0".equals(tag)) {
            return new ActivitySearchLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUP: {
          if ("layout/activity_sign_up_0".equals(tag)) {
            return new ActivitySignUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_up is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTERMCONDITION: {
          if ("layout/activity_term_condition_0".equals(tag)) {
            return new ActivityTermConditionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_term_condition is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPDATEPROFILE: {
          if ("layout/activity_update_profile_0".equals(tag)) {
            return new ActivityUpdateProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_update_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVEHICLECATEGORY: {
          if ("layout/activity_vehicle_category_0".equals(tag)) {
            return new ActivityVehicleCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vehicle_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFICATIONCODE: {
          if ("layout/activity_verification_code_0".equals(tag)) {
            return new ActivityVerificationCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verification_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFYPHONENUMBER: {
          if ("layout/activity_verify_phone_number_0".equals(tag)) {
            return new ActivityVerifyPhoneNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verify_phone_number is invalid. Received: " + tag);
        }
        // Layouts not prefixed with activity_ (app bar, dialogs, fragments, list items, toolbar
        // and recycler templates) pass through exactly the same lookup and tag rule. The mapper
        // draws no distinction between kinds of layout.
        case  LAYOUT_APPBARHOMESCREEN: {
          if ("layout/app_bar_home_screen_0".equals(tag)) {
            return new AppBarHomeScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar_home_screen is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMSHEETDIALOGCANCEL: {
          if ("layout/custom_sheet_dialog_cancel_0".equals(tag)) {
            return new CustomSheetDialogCancelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_sheet_dialog_cancel is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMIZEDRIVERDIALOG: {
          if ("layout/customize_driver_dialog_0".equals(tag)) {
            return new CustomizeDriverDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customize_driver_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_CUTOMIZEVEHICLETYPE: {
          if ("layout/cutomize_vehicle_type_0".equals(tag)) {
            return new CutomizeVehicleTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cutomize_vehicle_type is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNEWHOME: {
          if ("layout/fragment_new_home_0".equals(tag)) {
            return new FragmentNewHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_new_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        // For item layouts, as for the rest, the binding is tied to the one view passed in.
        // Calling this again for another row view builds a separate binding.
        case  LAYOUT_ITEMHELP: {
          if ("layout/item_help_0".equals(tag)) {
            return new ItemHelpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_help is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMYBOOKING: {
          if ("layout/item_my_booking_0".equals(tag)) {
            return new ItemMyBookingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_my_booking is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTIFICATION: {
          if ("layout/item_notification_0".equals(tag)) {
            return new ItemNotificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHLOCATION: {
          if ("layout/item_search_location_0".equals(tag)) {
            return new ItemSearchLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVEHICLE: {
          if ("layout/item_vehicle_0".equals(tag)) {
            return new ItemVehicleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vehicle is invalid. Received: " + tag);
        }
        case  LAYOUT_TEMPLERECYCLERIVEW: {
          if ("layout/temple_recyclerivew_0".equals(tag)) {
            return new TempleRecyclerivewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for temple_recyclerivew is invalid. Received: " + tag);
        }
        // The switch has no default branch. A local number present in the lookup table but given
        // no case here would leave the switch silently and reach return null.
        case  LAYOUT_TEMPLETOOLBAR: {
          if ("layout/temple_toolbar_0".equals(tag)) {
            return new TempleToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for temple_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP. Every known local
    // number has a case that either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which keeps the views[0] read below
    // from indexing an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table as the single-view overload, so the same 0-means-unknown rule applies.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view of the array is checked for a tag; later views are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // After the tag check, this overload returns null for every input, known layout or not. The
    // only other outcome is the RuntimeException above, for a known layout whose first view has no
    // tag.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value returned for an unmatched tag, so callers see one
    // "unknown" result for both cases.
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup here is what first initializes that nested class and fills its
    // map, so the table is built on the first non-null call.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Keys match only as exact strings. Example: "layout/item_help_0" returns R.layout.item_help,
    // while "layout/item_help_1" finds nothing and returns 0. The null check also prevents a
    // NullPointerException from unboxing.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key. Id 0 gives "_all", and every other id gives
    // null, since that is the only entry.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is sized for the single mapper it will hold.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new dependency mapper is created on each call, so repeated calls return distinct lists and
    // instances.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in its own nested class so the table is built only on first use, when convertBrIdToString
   * first reads sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // The single entry maps id 0 to "_all". This is the only id for which convertBrIdToString
      // returns a non-null name.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Maps tag strings back to R.layout ids for getLayoutId. Its keys are the same literals that
   * getDataBinder requires on a view's tag, and like InnerBrLookup it is filled on first access.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(41);

    static {
      // Each key must equal, character for character, the tag literal checked in the matching
      // getDataBinder case. If the two drift apart, getLayoutId would return an id whose tag
      // getDataBinder then rejects.
      sKeys.put("layout/activity_booking_detail_0", com.cydano.sovannphumi.userapp.R.layout.activity_booking_detail);
      sKeys.put("layout/activity_change_password_0", com.cydano.sovannphumi.userapp.R.layout.activity_change_password);
      sKeys.put("layout/activity_completed_booking_0", com.cydano.sovannphumi.userapp.R.layout.activity_completed_booking);
      sKeys.put("layout/activity_confirm_booking_0", com.cydano.sovannphumi.userapp.R.layout.activity_confirm_booking);
      sKeys.put("layout/activity_crop_photo_0", com.cydano.sovannphumi.userapp.R.layout.activity_crop_photo);
      sKeys.put("layout/activity_current_booking_detail_0", com.cydano.sovannphumi.userapp.R.layout.activity_current_booking_detail);
      sKeys.put("layout/activity_driver_info_0", com.cydano.sovannphumi.userapp.R.layout.activity_driver_info);
      sKeys.put("layout/activity_driver_route_0", com.cydano.sovannphumi.userapp.R.layout.activity_driver_route);
      sKeys.put("layout/activity_dropoff_location_0", com.cydano.sovannphumi.userapp.R.layout.activity_dropoff_location);
      sKeys.put("layout/activity_help_0", com.cydano.sovannphumi.userapp.R.layout.activity_help);
      sKeys.put("layout/activity_help_detail_0", com.cydano.sovannphumi.userapp.R.layout.activity_help_detail);
      sKeys.put("layout/activity_home_screen_0", com.cydano.sovannphumi.userapp.R.layout.activity_home_screen);
      sKeys.put("layout/activity_login_screen_0", com.cydano.sovannphumi.userapp.R.layout.activity_login_screen);
      sKeys.put("layout/activity_my_account_0", com.cydano.sovannphumi.userapp.R.layout.activity_my_account);
      sKeys.put("layout/activity_my_booking_0", com.cydano.sovannphumi.userapp.R.layout.activity_my_booking);
      sKeys.put("layout/activity_new_password_0", com.cydano.sovannphumi.userapp.R.layout.activity_new_password);
      sKeys.put("layout/activity_notification_0", com.cydano.sovannphumi.userapp.R.layout.activity_notification);
      sKeys.put("layout/activity_notification_detail_0", com.cydano.sovannphumi.userapp.R.layout.activity_notification_detail);
      sKeys.put("layout/activity_request_ride_0", com.cydano.sovannphumi.userapp.R.layout.activity_request_ride);
      sKeys.put("layout/activity_reset_password_0", com.cydano.sovannphumi.userapp.R.layout.activity_reset_password);
      sKeys.put("layout/activity_search_driver_0", com.cydano.sovannphumi.userapp.R.layout.activity_search_driver);
      sKeys.put("layout/activity_search_location_0", com.cydano.sovannphumi.userapp.R.layout.activity_search_location);
      sKeys.put("layout/activity_sign_up_0", com.cydano.sovannphumi.userapp.R.layout.activity_sign_up);
      sKeys.put("layout/activity_term_condition_0", com.cydano.sovannphumi.userapp.R.layout.activity_term_condition);
      sKeys.put("layout/activity_update_profile_0", com.cydano.sovannphumi.userapp.R.layout.activity_update_profile);
      sKeys.put("layout/activity_vehicle_category_0", com.cydano.sovannphumi.userapp.R.layout.activity_vehicle_category);
      sKeys.put("layout/activity_verification_code_0", com.cydano.sovannphumi.userapp.R.layout.activity_verification_code);
      sKeys.put("layout/activity_verify_phone_number_0", com.cydano.sovannphumi.userapp.R.layout.activity_verify_phone_number);
      sKeys.put("layout/app_bar_home_screen_0", com.cydano.sovannphumi.userapp.R.layout.app_bar_home_screen);
      sKeys.put("layout/custom_sheet_dialog_cancel_0", com.cydano.sovannphumi.userapp.R.layout.custom_sheet_dialog_cancel);
      sKeys.put("layout/customize_driver_dialog_0", com.cydano.sovannphumi.userapp.R.layout.customize_driver_dialog);
      sKeys.put("layout/cutomize_vehicle_type_0", com.cydano.sovannphumi.userapp.R.layout.cutomize_vehicle_type);
      sKeys.put("layout/fragment_new_home_0", com.cydano.sovannphumi.userapp.R.layout.fragment_new_home);
      sKeys.put("layout/fragment_profile_0", com.cydano.sovannphumi.userapp.R.layout.fragment_profile);
      sKeys.put("layout/item_help_0", com.cydano.sovannphumi.userapp.R.layout.item_help);
      sKeys.put("layout/item_my_booking_0", com.cydano.sovannphumi.userapp.R.layout.item_my_booking);
      sKeys.put("layout/item_notification_0", com.cydano.sovannphumi.userapp.R.layout.item_notification);
      sKeys.put("layout/item_search_location_0", com.cydano.sovannphumi.userapp.R.layout.item_search_location);
      sKeys.put("layout/item_vehicle_0", com.cydano.sovannphumi.userapp.R.layout.item_vehicle);
      sKeys.put("layout/temple_recyclerivew_0", com.cydano.sovannphumi.userapp.R.layout.temple_recyclerivew);
      // With this put the map holds 41 entries, one per local layout number, matching the 41
      // entries in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/temple_toolbar_0", com.cydano.sovannphumi.userapp.R.layout.temple_toolbar);
    }
  }
}
