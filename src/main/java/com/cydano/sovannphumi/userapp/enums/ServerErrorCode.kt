/*
 * Pairs named error cases with integer codes: mostly negative values, plus some small or
 * three-digit positive ones.
 */
package com.cydano.sovannphumi.userapp.enums

enum class ServerErrorCode(val value: Int){
    InvalidCoordinate(-247),
    EmailExists(-101),
    PhoneNumberExists(-102),
    ALCurrentPasswordNotMatch(-103),
    ALTokenExpired(-108),
    PromotionCodeExpired(-150),
    PromotionCodeAlreadUsed(-151),
    PromotionCodeSameAccount(-152),
    PromotionCodeInvalidType(-153),
    AlreadyBookTrip(-160),
    PlannedTripNoAvailableSeats(-165),
    PlannedTripNotFound(-166),
    PlannedTripBookingNotFound(-167),
    PlannedTripBookingCompleted(-168),
    PlannedTripBookingCancelled(-169),
    PlannedTripBookingStarting(-170),
    ALUsernameAndPasswordIsNotValid(-236),
    ALInvalidPhoneNumber(-260),
    Deactivated(1),
    ALServiceErrorEmailInvalidFormat(422),
    /**
     * Some values repeat. 400 is shared by InvalidPhoneNumber and InvalidVerificationCode, and 4
     * by InternetConnection and ResetPasswordInvalidAccount, so a lookup by value alone matches
     * more than one entry.
     */
    InvalidPhoneNumber(400),
    ExistingNewPassword(3),
    InternetConnection(4),
    ResetPasswordInvalidAccount(4),
    SMSReached(102),
    InvalidVerificationCode(400),
    Forbidden(403),
    NotFound(404),
    FileTooLarge(413),
    InvalidPhoneNumberPassword(401),
    SomethingWentWrong(500)
}
