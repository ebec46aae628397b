package com.cydano.sovannphumi.userapp.presentation.model

/**
 * The answer to a rating; no field of it is read.
 */
class RatingModel
