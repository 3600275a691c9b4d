/*
 * Stores daily water and sleep records and the user's habit settings as Gson JSON in one private
 * SharedPreferences file, and derives a dashboard from them. Records live in a single map keyed by
 * "yyyy-MM-dd" day strings. Every record write loads the whole map, applies a transform, sanitizes
 * the result, prunes to the newest days and rewrites the whole map. Settings are clamped by
 * normalizeSettings on the way in. Reads fall back to defaults when nothing is stored or the JSON
 * fails to parse. loadDashboard reads settings and up to several weeks of records to compute
 * scores, streaks, a 7-day trend, badges and a single hint string.
 */
package com.cyroto.app.data.preferences

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object HabitCenterStore {

    private const val PREF_NAME = "habit_center_v2"
    private const val KEY_SETTINGS = "settings"
    private const val KEY_RECORDS = "records"
    /**
     * Caps both how many day records are kept on disk and how far back a streak scan may look.
     */
    private const val MAX_RECORD_DAYS = 90

    private val gson = Gson()

    /**
     * Returns a default HabitSettings when the key is absent or Gson throws. The stored value is
     * used as read, so it is only as clamped as saveSettings made it.
     */
    fun getSettings(context: Context): HabitSettings {
        val json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_SETTINGS, null)
            ?: return HabitSettings()
        return runCatching { gson.fromJson(json, HabitSettings::class.java) }
            .getOrDefault(HabitSettings())
    }

    /**
     * Normalizing here means every persisted settings object obeys the ranges in
     * normalizeSettings. apply() updates the in-memory preferences at once and writes to disk in
     * the background.
     */
    fun saveSettings(context: Context, settings: HabitSettings) {
        val normalized = normalizeSettings(settings)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SETTINGS, gson.toJson(normalized))
            .apply()
    }

    /**
     * Reads the stored settings, applies the caller's change, then normalizes the result. The
     * normalized value is returned so callers need not read the settings again.
     */
    fun updateSettings(context: Context, transform: (HabitSettings) -> HabitSettings): HabitSettings {
        val current = getSettings(context)
        val updated = normalizeSettings(transform(current))
        saveSettings(context, updated)
        return updated
    }

    /**
     * A missing day yields a fresh empty record carrying that date. It is not persisted until
     * something writes it.
     */
    fun getRecord(context: Context, dateKey: String = todayKey()): HabitDayRecord {
        val all = loadRecords(context)
        return all[dateKey] ?: HabitDayRecord(date = dateKey)
    }

    /**
     * The record is stored under its own date field, so a record with a wrong date overwrites that
     * other day.
     */
    fun setRecord(context: Context, record: HabitDayRecord) {
        val all = loadRecords(context).toMutableMap()
        all[record.date] = sanitizeRecord(record)
        cleanupOldRecords(all)
        saveRecords(context, all)
    }

    /**
     * Forcing date = dateKey after the transform keeps the map key and the record's date equal,
     * even if the transform changed the date. Each call parses and rewrites the full record map.
     */
    fun updateRecord(
        context: Context,
        dateKey: String = todayKey(),
        transform: (HabitDayRecord) -> HabitDayRecord
    ): HabitDayRecord {
        val all = loadRecords(context).toMutableMap()
        val current = all[dateKey] ?: HabitDayRecord(date = dateKey)
        val updated = sanitizeRecord(transform(current).copy(date = dateKey))
        all[dateKey] = updated
        cleanupOldRecords(all)
        saveRecords(context, all)
        return updated
    }

    /**
     * The amount is floored at 1. The day total is capped at 15000 ml, and the log is cut to its
     * last 80 entries. The timestamp is taken once, before the transform, so the log entry and the
     * call share one instant.
     */
    fun addWater(context: Context, amountMl: Int): HabitDayRecord {
        val safeAmount = amountMl.coerceAtLeast(1)
        val timestamp = System.currentTimeMillis()
        return updateRecord(context) { record ->
            record.copy(
                waterMl = (record.waterMl + safeAmount).coerceAtMost(15000),
                waterLogs = (record.waterLogs + WaterLogEntry(timestamp, safeAmount)).takeLast(80)
            )
        }
    }

    /**
     * Using a set makes repeated checks or unchecks of the same item idempotent. Sorting gives the
     * stored list a stable order.
     */
    fun toggleRoutineItemToday(context: Context, item: String, checked: Boolean): HabitDayRecord {
        return updateRecord(context) { record ->
            val next = record.routineDoneItems.toMutableSet()
            if (checked) next.add(item) else next.remove(item)
            record.copy(routineDoneItems = next.toList().sorted())
        }
    }

    fun startSleepRoutine(context: Context): HabitDayRecord {
        val now = System.currentTimeMillis()
        return updateRecord(context) { record ->
            record.copy(sleepRoutineStartedAt = now)
        }
    }

    /**
     * Stored on the current day's record. A tap before midnight therefore lands in the record that
     * becomes "yesterday" after midnight, which markWakeUp reads back.
     */
    fun markBedReady(context: Context): HabitDayRecord {
        val now = System.currentTimeMillis()
        return updateRecord(context) { record ->
            record.copy(bedReadyAt = now)
        }
    }

    fun markWakeUp(context: Context): HabitDayRecord {
        val now = System.currentTimeMillis()
        // A bed-ready tapped before midnight is stored in yesterday's record.
        val lastNightBedReady = getRecord(context, dayKeyFromOffset(1, now)).bedReadyAt
        return updateRecord(context) { record ->
            val inferred = inferSleepHours(record.bedReadyAt ?: lastNightBedReady, now)
            record.copy(
                wakeUpAt = now,
                sleepDurationHours = inferred ?: record.sleepDurationHours
            )
        }
    }

    /**
     * Inputs are clamped before the transform, so this manual summary overrides any duration
     * inferred by markWakeUp.
     */
    fun saveSleepSummaryToday(
        context: Context,
        sleepHours: Double,
        sleepQuality: Int,
        sleepNote: String
    ): HabitDayRecord {
        val safeHours = sleepHours.coerceIn(0.0, 24.0)
        val safeQuality = sleepQuality.coerceIn(1, 5)
        val safeNote = sleepNote.trim().take(120)
        return updateRecord(context) { record ->
            record.copy(
                sleepDurationHours = safeHours,
                sleepQuality = safeQuality,
                sleepNote = safeNote
            )
        }
    }

    /**
     * Only sets a flag. Grace counts toward buildWeeklyProgress but not toward calculateStreak,
     * which checks the raw goal alone.
     */
    fun useGraceToday(context: Context, forSleep: Boolean): HabitDayRecord {
        return updateRecord(context) { record ->
            if (forSleep) {
                record.copy(useGraceForSleep = true)
            } else {
                record.copy(useGraceForWater = true)
            }
        }
    }

    /**
     * Every date key here is derived from one nowMillis, so all parts of the dashboard agree on
     * which day is "today", even across midnight.
     */
    fun loadDashboard(context: Context, nowMillis: Long = System.currentTimeMillis()): HabitDashboard {
        val settings = getSettings(context)
        val todayKey = todayKey(nowMillis)
        val yesterdayKey = dayKeyFromOffset(1, nowMillis)
        val todayRecord = getRecord(context, todayKey)
        // An untouched default record means nothing was logged yesterday.
        val yesterdayRecord = getRecord(context, yesterdayKey).takeIf {
            it != HabitDayRecord(date = yesterdayKey)
        }

        val waterScore = waterPercent(todayRecord.waterMl, settings.waterGoalMl)
        val sleepScore = calculateSleepScore(todayRecord.sleepDurationHours)
        // Equal weighting, e.g. water 80 and sleep 100 gives 90. Because waterPercent can reach
        // 160, the sum can exceed 100; for example 160 and 100 give 130, which is clamped to 100.
        val compositeScore = (waterScore * 0.5f + sleepScore * 0.5f).roundToInt().coerceIn(0, 100)
        val weeklyTrend = buildTrend(context, settings, nowMillis = nowMillis)
        val waterStreak = calculateStreak(context, settings, forWater = true, nowMillis = nowMillis)
        val sleepStreak = calculateStreak(context, settings, forWater = false, nowMillis = nowMillis)
        val timeline = buildTimeline(todayRecord)
        val weeklyProgress = buildWeeklyProgress(context, settings, nowMillis)
        val badges = buildBadges(waterStreak, sleepStreak, weeklyProgress)
        val linkedHint = buildLinkedHint(context, settings, nowMillis, todayRecord, yesterdayRecord, waterScore, sleepScore)

        return HabitDashboard(
            dateKey = todayKey,
            settings = settings,
            todayRecord = todayRecord,
            yesterdayRecord = yesterdayRecord,
            waterPercent = waterScore,
            sleepScore = sleepScore,
            healthScore = compositeScore,
            waterRemainingMl = (settings.waterGoalMl - todayRecord.waterMl).coerceAtLeast(0),
            sleepStatusText = sleepStatusText(todayRecord.sleepDurationHours),
            waterStreakDays = waterStreak,
            sleepStreakDays = sleepStreak,
            trend7Days = weeklyTrend,
            timeline = timeline,
            weeklyProgress = weeklyProgress,
            badges = badges,
            linkedHint = linkedHint
        )
    }

    /**
     * Accepts "H:MM"-style text and returns minutes since midnight, e.g. "7:05" gives 425.
     * "24:00", "7:60" or anything that is not digits-colon-digits returns fallback.
     */
    fun parseMinuteText(input: String, fallback: Int): Int {
        val text = input.trim()
        val matched = Regex("""^(\d{1,2}):(\d{1,2})$""").matchEntire(text) ?: return fallback
        val hour = matched.groupValues[1].toIntOrNull() ?: return fallback
        val minute = matched.groupValues[2].toIntOrNull() ?: return fallback
        if (hour !in 0..23 || minute !in 0..59) return fallback
        return hour * 60 + minute
    }

    fun formatMinute(minuteOfDay: Int): String {
        // Out-of-range input is clamped rather than wrapped, e.g. 1500 formats as "23:59" and -5
        // as "00:00".
        val safe = minuteOfDay.coerceIn(0, 23 * 60 + 59)
        val hour = safe / 60
        val minute = safe % 60
        return String.format("%02d:%02d", hour, minute)
    }

    /**
     * Counts consecutive qualifying days backward from today. The scan stops at the first missing
     * record or unmet day, so an unmet today gives 0 even if yesterday was met. Grace flags do not
     * extend a streak.
     */
    private fun calculateStreak(context: Context, settings: HabitSettings, forWater: Boolean, nowMillis: Long): Int {
        val records = loadRecords(context)
        var streak = 0
        for (offset in 0 until MAX_RECORD_DAYS) {
            val key = dayKeyFromOffset(offset, nowMillis)
            val record = records[key] ?: break
            val done = if (forWater) isWaterDone(record, settings) else isSleepDone(record)
            if (done) streak += 1 else break
        }
        return streak
    }

    /**
     * Covers a rolling window of today plus the six previous days, not a calendar week. A grace
     * flag counts that day as done even when the goal was missed.
     */
    private fun buildWeeklyProgress(
        context: Context,
        settings: HabitSettings,
        nowMillis: Long
    ): HabitWeeklyProgress {
        var waterDone = 0
        var sleepDone = 0
        var graceUsed = 0
        for (offset in 0 until 7) {
            val dateKey = dayKeyFromOffset(offset, nowMillis)
            val record = getRecord(context, dateKey)
            if (isWaterDone(record, settings) || record.useGraceForWater) waterDone += 1
            if (isSleepDone(record) || record.useGraceForSleep) sleepDone += 1
            // Water and sleep grace are counted separately, so one day using both consumes two
            // grace days.
            if (record.useGraceForWater) graceUsed += 1
            if (record.useGraceForSleep) graceUsed += 1
        }
        // Floored at zero so that using more grace than allowed never shows a negative balance.
        val graceRemaining = (settings.weeklyGraceDays - graceUsed).coerceAtLeast(0)
        return HabitWeeklyProgress(
            waterDoneDays = waterDone,
            sleepDoneDays = sleepDone,
            waterGoalDays = settings.weeklyWaterGoalDays,
            sleepGoalDays = settings.weeklySleepGoalDays,
            usedGraceDays = graceUsed,
            graceLeftDays = graceRemaining
        )
    }

    /**
     * Badges are always returned in this fixed order with an achieved flag, so the UI can show
     * locked ones too. weekly_dual compares the done counts, which include grace days, against the
     * weekly goals.
     */
    private fun buildBadges(
        waterStreak: Int,
        sleepStreak: Int,
        weeklyProgress: HabitWeeklyProgress
    ): List<HabitBadge> {
        return listOf(
            HabitBadge("water_3", "饮水 3 天连击", waterStreak >= 3),
            HabitBadge("sleep_3", "睡眠 3 天连击", sleepStreak >= 3),
            HabitBadge("water_7", "饮水 7 天连击", waterStreak >= 7),
            HabitBadge("sleep_7", "睡眠 7 天连击", sleepStreak >= 7),
            HabitBadge(
                key = "weekly_dual",
                title = "本周双目标完成",
                achieved = weeklyProgress.waterDoneDays >= weeklyProgress.waterGoalDays &&
                    weeklyProgress.sleepDoneDays >= weeklyProgress.sleepGoalDays
            )
        )
    }

    /**
     * Merges water logs with up to three sleep milestones. Sorting newest first and taking 10
     * means older water entries drop off once the day has many events.
     */
    private fun buildTimeline(record: HabitDayRecord): List<HabitTimelineEvent> {
        val waterEvents = record.waterLogs.map {
            HabitTimelineEvent(
                timestamp = it.timestamp,
                title = "饮水 +${it.amountMl}ml",
                subtitle = "补水记录",
                type = HabitTimelineType.WATER
            )
        }
        val sleepEvents = buildList {
            record.sleepRoutineStartedAt?.let {
                add(
                    HabitTimelineEvent(it, "开始睡前流程", "进入睡前准备", HabitTimelineType.SLEEP)
                )
            }
            record.bedReadyAt?.let {
                add(
                    HabitTimelineEvent(it, "准备睡觉", "准备入睡", HabitTimelineType.SLEEP)
                )
            }
            record.wakeUpAt?.let {
                add(
                    HabitTimelineEvent(it, "起床打卡", "完成起床记录", HabitTimelineType.SLEEP)
                )
            }
        }
        return (waterEvents + sleepEvents).sortedByDescending { it.timestamp }.take(10)
    }

    private fun buildTrend(context: Context, settings: HabitSettings, nowMillis: Long): List<HabitTrendPoint> {
        // Produces seven points ordered oldest to today. A day with no record scores 0 for water
        // and 0 for sleep, so the trend shows a gap as a low point.
        return (6 downTo 0).map { daysAgo ->
            val key = dayKeyFromOffset(daysAgo, nowMillis)
            val record = getRecord(context, key)
            val waterScore = waterPercent(record.waterMl, settings.waterGoalMl)
            val sleepScore = calculateSleepScore(record.sleepDurationHours)
            val composite = (waterScore * 0.5f + sleepScore * 0.5f).roundToInt().coerceIn(0, 100)
            HabitTrendPoint(
                dateKey = key,
                shortLabel = shortDayLabel(key),
                waterProgressPercent = waterScore,
                sleepScore = sleepScore,
                healthScore = composite,
                waterMl = record.waterMl,
                sleepHours = record.sleepDurationHours
            )
        }
    }

    /**
     * Returns the first rule that matches, in order: heavy late drinking, short sleep yesterday,
     * two days in a row below the sleep target, low water with good sleep, then a generic tip.
     */
    private fun buildLinkedHint(
        context: Context,
        settings: HabitSettings,
        nowMillis: Long,
        todayRecord: HabitDayRecord,
        yesterdayRecord: HabitDayRecord?,
        waterPercent: Int,
        sleepScore: Int
    ): String {
        // Sums today's logged amounts stamped at 21:00 or later in the device time zone, up to
        // midnight.
        val lateWaterMl = todayRecord.waterLogs
            .filter { hourOfDay(it.timestamp) >= 21 }
            .sumOf { it.amountMl }
        if (lateWaterMl >= 500) {
            return "21:00 后已饮水 ${lateWaterMl}ml，建议放慢补水节奏，减少夜间起夜影响。"
        }

        // yesterdayRecord is null when yesterday was never touched, which skips this rule.
        val yesterdaySleep = yesterdayRecord?.sleepDurationHours
        if (yesterdaySleep != null && yesterdaySleep < 6.5) {
            return "昨晚睡眠不足（${"%.1f".format(yesterdaySleep)}h），今天建议分段补水并提前开始睡前流程。"
        }

        val sleepDoneToday = isSleepDone(todayRecord)
        // getRecord is used here instead of yesterdayRecord, so a missing yesterday counts as not
        // done and can still trigger the two-day rule.
        val sleepDoneYesterday = isSleepDone(getRecord(context, dayKeyFromOffset(1, nowMillis)))
        if (!sleepDoneToday && !sleepDoneYesterday) {
            return "连续 2 天睡眠未达标，今晚建议在 ${formatMinute(settings.sleepBedtimeMinute)} 前完成睡前流程。"
        }

        if (waterPercent < 60 && sleepScore >= 80) {
            return "睡眠表现不错，今天重点补足饮水，距离目标还差 ${(settings.waterGoalMl - todayRecord.waterMl).coerceAtLeast(0)}ml。"
        }
        return "先保证白天分段饮水，再稳定睡前流程，饮水与睡眠会一起提升。"
    }

    /**
     * Bands are checked from the bottom up. For example, 6.5 h is "达标" and 9.5 h is "略多".
     */
    private fun sleepStatusText(hours: Double?): String {
        return when {
            hours == null -> "未记录"
            hours < 6.5 -> "偏少"
            hours <= 9.0 -> "达标"
            hours <= 10.0 -> "略多"
            else -> "偏多"
        }
    }

    /**
     * Rounded ratio of intake to goal, e.g. 1500 of 2000 gives 75. It is capped at 160 to allow
     * over-achievement, and a non-positive goal yields 0 instead of dividing by zero.
     */
    private fun waterPercent(waterMl: Int, goalMl: Int): Int {
        if (goalMl <= 0) return 0
        return ((waterMl.toDouble() / goalMl) * 100.0).roundToInt().coerceIn(0, 160)
    }

    private fun calculateSleepScore(hours: Double?): Int {
        if (hours == null) return 0
        // The bands overlap, so order matters: the narrowest band is tested first. For example,
        // 6.7 gives 80, 10.2 gives 60, and 5.0 gives 40.
        return when {
            hours in 7.0..9.0 -> 100
            hours in 6.5..10.0 -> 80
            hours in 6.0..10.5 -> 60
            else -> 40
        }
    }

    private fun isWaterDone(record: HabitDayRecord, settings: HabitSettings): Boolean {
        return record.waterMl >= settings.waterGoalMl
    }

    /**
     * Uses the same 7.0..9.0 band that scores 100, so a day is "done" only at full sleep score.
     */
    private fun isSleepDone(record: HabitDayRecord): Boolean {
        val hours = record.sleepDurationHours ?: return false
        return hours in 7.0..9.0
    }

    /**
     * Returns null for a missing or later bed time, or a gap over 18 h. Otherwise it rounds to one
     * decimal, e.g. 7 h 23 min is 7.383, which becomes 73.83, rounds to 74, and gives 7.4.
     */
    private fun inferSleepHours(bedReadyAt: Long?, wakeUpAt: Long): Double? {
        if (bedReadyAt == null || bedReadyAt >= wakeUpAt) return null
        val hours = (wakeUpAt - bedReadyAt).toDouble() / (1000.0 * 60.0 * 60.0)
        if (hours <= 0.0 || hours > 18.0) return null
        return ((hours * 10.0).roundToInt() / 10.0)
    }

    private fun normalizeSettings(settings: HabitSettings): HabitSettings {
        // Keeps valid sizes, sorted and deduplicated, and always yields three. Short lists are
        // padded from the defaults without re-sorting, e.g. [600] becomes [600, 200, 300] and
        // [100, 100] becomes [100, 200, 300].
        val presets = settings.cupPresetMl
            .filter { it in 50..1200 }
            .distinct()
            .sorted()
            .let { source ->
                when {
                    source.isEmpty() -> listOf(200, 300, 500)
                    source.size >= 3 -> source.take(3)
                    else -> {
                        val fallback = listOf(200, 300, 500).filterNot { it in source }
                        source + fallback.take(3 - source.size)
                    }
                }
            }

        // Keep morning + afternoon within 90 so the evening share stays at least 10.
        val morning = settings.morningRatio.coerceIn(10, 70)
        var afternoon = settings.afternoonRatio.coerceIn(10, 70)
        // For example, morning 60 and afternoon 50 sum to 110, so afternoon becomes 30 and evening
        // becomes 10.
        if (morning + afternoon > 90) {
            afternoon = (90 - morning).coerceIn(10, 70)
        }
        var normalizedMorning = morning
        if (normalizedMorning + afternoon > 90) {
            normalizedMorning = (90 - afternoon).coerceIn(10, 70)
        }
        // With each share at least 10 and morning plus afternoon at most 90, evening always falls
        // in 10..80. The three ratios therefore sum to 100.
        val evening = (100 - normalizedMorning - afternoon).coerceIn(10, 80)

        // Items are trimmed, blanks and duplicates dropped, and at most five kept. The defaults
        // apply only when nothing usable remains.
        val checklist = settings.sleepChecklistItems
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(5)
            .ifEmpty {
                listOf("放下手机", "洗漱", "拉伸")
            }

        return settings.copy(
            waterGoalMl = settings.waterGoalMl.coerceIn(800, 5000),
            cupPresetMl = presets,
            morningRatio = normalizedMorning,
            afternoonRatio = afternoon,
            eveningRatio = evening,
            waterReminderMinutes = settings.waterReminderMinutes.coerceIn(20, 240),
            sleepBedtimeMinute = settings.sleepBedtimeMinute.coerceIn(0, 23 * 60 + 59),
            sleepWakeMinute = settings.sleepWakeMinute.coerceIn(0, 23 * 60 + 59),
            weekendFlexMinutes = settings.weekendFlexMinutes.coerceIn(0, 180),
            sleepChecklistItems = checklist,
            weeklyWaterGoalDays = settings.weeklyWaterGoalDays.coerceIn(1, 7),
            weeklySleepGoalDays = settings.weeklySleepGoalDays.coerceIn(1, 7),
            weeklyGraceDays = settings.weeklyGraceDays.coerceIn(0, 3)
        )
    }

    private fun sanitizeRecord(record: HabitDayRecord): HabitDayRecord {
        // Drops log entries outside 1..2000 ml and orders them by time before keeping the newest
        // 120.
        val logs = record.waterLogs
            .filter { it.amountMl in 1..2000 }
            .sortedBy { it.timestamp }
            .takeLast(120)
        val routineDone = record.routineDoneItems
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(10)
        // waterMl is clamped on its own and is not recomputed from the logs, so the total and the
        // sum of the logs can differ.
        val water = record.waterMl.coerceIn(0, 15000)
        val sleepHours = record.sleepDurationHours?.coerceIn(0.0, 24.0)
        val quality = record.sleepQuality?.coerceIn(1, 5)
        return record.copy(
            waterMl = water,
            waterLogs = logs,
            sleepDurationHours = sleepHours,
            sleepQuality = quality,
            sleepNote = record.sleepNote.trim().take(120),
            routineDoneItems = routineDone
        )
    }

    /**
     * "yyyy-MM-dd" keys sort lexicographically in date order, so a descending sort followed by
     * take(90) keeps the newest 90 days.
     */
    private fun cleanupOldRecords(records: MutableMap<String, HabitDayRecord>) {
        if (records.size <= MAX_RECORD_DAYS) return
        val keepKeys = records.keys
            .sortedDescending()
            .take(MAX_RECORD_DAYS)
            .toSet()
        // The keys are copied to a list first, so removing entries does not modify the set being
        // iterated.
        records.keys.toList().forEach { key ->
            if (key !in keepKeys) records.remove(key)
        }
    }

    private fun loadRecords(context: Context): Map<String, HabitDayRecord> {
        val json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_RECORDS, null)
            ?: return emptyMap()
        // A TypeToken is needed because a plain class literal cannot carry the generic Map<String,
        // HabitDayRecord> type to Gson.
        val type = object : TypeToken<Map<String, HabitDayRecord>>() {}.type
        // Malformed JSON yields an empty map, so callers then see no history at all.
        return runCatching { gson.fromJson<Map<String, HabitDayRecord>>(json, type) }
            .getOrDefault(emptyMap())
    }

    /**
     * The whole map is serialized each time; there is no per-day key.
     */
    private fun saveRecords(context: Context, records: Map<String, HabitDayRecord>) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_RECORDS, gson.toJson(records))
            .apply()
    }

    /**
     * Uses the default locale and time zone. It must produce the same format as dayKeyFromOffset,
     * because both address the same map keys.
     */
    private fun todayKey(nowMillis: Long = System.currentTimeMillis()): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return fmt.format(Date(nowMillis))
    }

    /**
     * Calendar arithmetic on DAY_OF_YEAR crosses month and year boundaries. An offset of 0 gives
     * today's key and 1 gives yesterday's.
     */
    private fun dayKeyFromOffset(daysAgo: Int, nowMillis: Long): String {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = nowMillis
            add(Calendar.DAY_OF_YEAR, -daysAgo)
        }
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return fmt.format(Date(calendar.timeInMillis))
    }

    /**
     * Turns "yyyy-MM-dd" into "MM/dd". A key that fails to parse falls back to its last five
     * characters, which for this format are "MM-dd".
     */
    private fun shortDayLabel(dateKey: String): String {
        val parsed = runCatching {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateKey)
        }.getOrNull()
        if (parsed == null) return dateKey.takeLast(5)
        return SimpleDateFormat("MM/dd", Locale.getDefault()).format(parsed)
    }

    /**
     * Hour 0..23 in the device's default time zone, matching how the day keys are formed.
     */
    private fun hourOfDay(timestamp: Long): Int {
        val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
        return calendar.get(Calendar.HOUR_OF_DAY)
    }
}
