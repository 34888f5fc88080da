package com.gardavik.model.weekoff

/**
 * The day picked in weeks 1 to 6 of the apply screen, as its "dd" text; the screen clears them
 * under the names setWeek1..6.
 */
class WeekDaySelectedModel {
    var day1 = ""
    var day2 = ""
    var day3 = ""
    var day4 = ""
    var day5 = ""
    var day6 = ""

    fun setWeek1(day: String) { day1 = day }
    fun setWeek2(day: String) { day2 = day }
    fun setWeek3(day: String) { day3 = day }
    fun setWeek4(day: String) { day4 = day }
    fun setWeek5(day: String) { day5 = day }
    fun setWeek6(day: String) { day6 = day }
}
