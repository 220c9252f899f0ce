package com.vanniktech.feature.daily

const val DAILY_DIRECTORY = "daily/"
/**
 * Every picture file from dailyPictureFile gets this suffix.
 */
const val IMAGE_ENDING = ".jpg"

const val DATABASE_DAILYS_JSON_NAME = "daily.json"
const val DATABASE_DAILY_PICTURES_JSON_NAME = "dailyPicture.json"
