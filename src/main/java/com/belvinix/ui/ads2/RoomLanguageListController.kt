/*
 * Binds the language list to one room. Languages are read from the room's info and saved, together
 * with the room id, through SetRoomLanguages. Failed saves are only logged.
 */
package com.belvinix.ui.ads2

import com.belvinix.ChatRights
import com.belvinix.l7.error.WrappedException
import com.belvinix.l7.usecase.GetRoomInfo
import com.belvinix.l7.usecase.SetRoomLanguages
import com.belvinix.logging.FileLog
import kotlinx.coroutines.GlobalScope

class RoomLanguageListController(private val roomId: Int, private val getRoomInfo: GetRoomInfo, private val setRoomLanguages: SetRoomLanguages) : LanguageListController(GlobalScope) {

    private var loaded = false

    override suspend fun fetchLanguages(): List<String> {
        try {
            val room = getRoomInfo.execute(GetRoomInfo.Params(roomId))
            // Set only after the room info arrives. If GetRoomInfo throws a WrappedException, the
            // flag stays false, the list starts empty and every later save is skipped.
            loaded = true
            return ChatRights.languagesOf(room) ?: emptyList()
        } catch (e: WrappedException) {
            return emptyList()
        }
    }

    override suspend fun saveLanguages(languages: List<String>) {
        // Until the room's own languages are in, a save would replace them with the ones added here.
        if (!loaded) {
            return
        }
        try {
            setRoomLanguages.execute(SetRoomLanguages.Params(roomId, languages))
        } catch (e: Exception) {
            FileLog.logError(e)
        }
    }
}
