/*
 * Registers info-data clients with `InfoDataProvider` when the main process starts, one client
 * instance under each string key. Any other process registers nothing.
 */
package com.melravel.handicalendar.calendarbase;

import com.melravel.handicalendar.calendarbase.info.InfoDataProvider;
import com.melravel.handicalendar.calendarbase.info.clients.AddressInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.AlbumInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.ChecklistInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.ContactInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.FormInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.MediaInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.MessageInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.NoteInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.PhoneNumberInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.PictureInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.TimerInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.VoiceNoteInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.clients.WebAddressInfoDataClient;
import com.melravel.handicalendar.calendarbase.info.providers.StartAppProvider;
import com.melravel.handicalendar.common.baseapplication.ApplicationStarter;

public class CalendarBaseApplicationStarter implements ApplicationStarter {

	@Override
	public void onProcessStart(String processName, boolean isMainProcess) {
		// Registration is limited to the main process, so in any other process `InfoDataProvider`
		// holds none of these fourteen keys.
		if (isMainProcess) {

			// Each call pairs a type key with a new client instance; fourteen keys are registered
			// in total, and each is listed only once.
			InfoDataProvider.registerInfoParserClient("note", new NoteInfoDataClient());
			InfoDataProvider.registerInfoParserClient("picture", new PictureInfoDataClient());
			InfoDataProvider.registerInfoParserClient("url", new WebAddressInfoDataClient());
			InfoDataProvider.registerInfoParserClient("checklist", new ChecklistInfoDataClient());
			InfoDataProvider.registerInfoParserClient("location", new AddressInfoDataClient());
			InfoDataProvider.registerInfoParserClient("contact", new ContactInfoDataClient());
			InfoDataProvider.registerInfoParserClient("timer", new TimerInfoDataClient());
			InfoDataProvider.registerInfoParserClient("message", new MessageInfoDataClient());
			InfoDataProvider.registerInfoParserClient("form", new FormInfoDataClient());
			InfoDataProvider.registerInfoParserClient("phone", new PhoneNumberInfoDataClient());
			InfoDataProvider.registerInfoParserClient("voicenote", new VoiceNoteInfoDataClient());
			InfoDataProvider.registerInfoParserClient("media", new MediaInfoDataClient());
			InfoDataProvider.registerInfoParserClient("album", new AlbumInfoDataClient());
			// Unlike the others, the "start-app" key is registered with a provider class rather
			// than a client class.
			InfoDataProvider.registerInfoParserClient("start-app", new StartAppProvider());

		}

	}

}
