/*
 * Builds every server endpoint as a compile-time string by prefixing the private BASE_URL, grouped
 * into nested objects by feature, plus two helpers that resolve and check URLs. All constants and
 * both helpers read the same BASE_URL, so changing that one value moves every endpoint and
 * agreement page together.
 */
package com.cyroto.app.utils.constants

object ApiConfig {

    /**
     * Must stay a const so that the const val string templates below compile. Being private,
     * callers only ever see the composed URLs.
     */
    private const val BASE_URL = "https://app-server.example/wysh"

    object User {
        const val REGISTER = "$BASE_URL/api/register.php"

        const val LOGIN = "$BASE_URL/api/login.php"
        const val LOGOUT = "$BASE_URL/api/logout.php"
        const val GET_CAPTCHA = "$BASE_URL/api/get_captcha.php"
        const val SEND_SMS = "$BASE_URL/api/send_sms.php"
        const val LOGIN_MOBILE = "$BASE_URL/api/login_mobile.php"
        const val UPDATE_USER = "$BASE_URL/api/update_user.php"
        const val DELETE_ACCOUNT = "$BASE_URL/api/delete_account.php"
        const val SET_USER_TEAM = "$BASE_URL/api/set_user_team.php"
        const val USER_TEAM_LIST = "$BASE_URL/api/user_team_list.php"
        const val GET_TEAM = "$BASE_URL/api/get_team.php"

        const val GET_CALENDAR = "$BASE_URL/api/get_calendar.php"
        const val CHECK_IN = "$BASE_URL/api/check_in.php"
        const val CHECK_IN_INIT = "$BASE_URL/api/check_in_init.php"
        const val ADD_SCORE = "$BASE_URL/api/add_score.php"
        const val SCORE_TOTAL = "$BASE_URL/api/user_score_total.php"

    }

    object System {
        const val GET_CONFIG = "$BASE_URL/api/system_config.php"
    }

    object Ad {
        const val GET_SWITCH_CONFIG = "$BASE_URL/api/ad_config.php"
    }

    object Sms {
        const val VERIFY_SMS = "$BASE_URL/api/verify_sms.php"
    }

    object Agreement {
        /**
         * These file names are joined directly under BASE_URL, not under /api like the endpoints.
         */
        private const val PRIVACY_POLICY_FILE = "cyroto-PrivacyPolicy.html"
        private const val USER_AGREEMENT_FILE = "cyroto-UserAgreement.html"

        const val PRIVACY_POLICY = "$BASE_URL/$PRIVACY_POLICY_FILE"
        const val USER_AGREEMENT = "$BASE_URL/$USER_AGREEMENT_FILE"
    }

    object Invite {
        const val INVITE = "$BASE_URL/api/invite.php"
    }

    object Article {
        const val GET_LIST = "$BASE_URL/api/article_list.php"
    }

    object CustomerService {
        const val SUBMIT_FORM = "$BASE_URL/api/customer_message.php"
        const val GET_MESSAGES = "$BASE_URL/api/customer_message_list.php"
        const val MODIFY_MESSAGE = "$BASE_URL/api/customer_message_modify.php"
    }

    object Poverty {
        const val SUBMIT = "$BASE_URL/api/poverty.php"
        const val GET_LIST = "$BASE_URL/api/poverty_list.php"
        const val GET_PUBLIC = "$BASE_URL/api/poverty_public.php"
        const val GET_CONFIG = "$BASE_URL/api/poverty_config.php"
    }

    object DailyTask {
        const val GET_LIST = "$BASE_URL/api/daily_task_list.php"
        const val DO_TASK_INIT = "$BASE_URL/api/do_task_init.php"
        const val DO_TASK = "$BASE_URL/api/do_task.php"
    }

    object Question {
        const val GET_QUESTION = "$BASE_URL/api/question_list.php"
    }

    object Version {
        const val CHECK_UPDATE = "$BASE_URL/api/version_server.php"
        /**
         * Unlike the other Version entry, this path sits at the BASE_URL root rather than under
         * /api.
         */
        const val DOWNLOAD_BASE = "$BASE_URL/download.php"
    }

    fun getFullUrl(endpoint: String): String {
        // Any string beginning with "http", including "https", is returned unchanged. Otherwise
        // one leading slash is dropped before joining. For example, "/api/x.php" and "api/x.php"
        // both become "$BASE_URL/api/x.php".
        return if (!endpoint.startsWith("http")) {
            "$BASE_URL/${endpoint.removePrefix("/")}"
        } else {
            endpoint
        }
    }

    fun isValidApiUrl(url: String): Boolean {
        return url.startsWith(BASE_URL) || url.startsWith("https://")
    }
}
