/*
 * Builds the chained background jobs for downloading and applying remote content: issue lists,
 * issue archives, the catalog update list and two replacement SQLite databases. Each public method
 * wires a DownloadTask to a follow-up step (parse, unzip or version check) and wraps them in a
 * ComplexTask keyed by a URL, an issue id or one of the fixed task ids below. Issue and catalog
 * chains take URLs and HTTP credentials from the application's OKMConfiguration, while the
 * database chains take them from the injected HornbachConfiguration. Nothing runs here: callers
 * receive the ComplexTask and run it themselves.
 */
package de.galvetix.hornbach;

import by.alretia.android.common.worker.ComplexTask;
import by.alretia.android.common.worker.ProgressRunnable;
import by.alretia.android.common.worker.tasks.DownloadTask;
import by.alretia.android.common.worker.tasks.ParseXmlTask;
import by.alretia.android.common.worker.tasks.UnzipTask;

import de.galvetix.hornbach.db.LocationDatabaseHelper;
import de.galvetix.hornbach.db.StoresDatabaseHelper;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.hornbach.db.xml.HornbachIssueMetaXmlHandler;
import de.galvetix.hornbach.db.xml.HornbachIssueXmlHandler;
import de.galvetix.hornbach.db.xml.UpdatesXmlHandler;
import de.galvetix.hornbach.utils.tasks.CheckDBUpdateTask;
import de.galvetix.okm.OKMApplication;
import de.galvetix.okm.OKMConfiguration;
import de.galvetix.okm.TaskFactory;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.db.xml.IssueSettingsXmlHandler;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class HornbachTaskFactory implements TaskFactory, ExtendedTaskFactory {

	/**
	 * Fixed ComplexTask ids for the three database update chains, so callers can tell these jobs
	 * apart from URL- or issue-keyed ones.
	 */
	public static final String EXTERNAL_UPDATE_MAIN_TASK = "External.Update.Main.Task";
	public static final String EXTERNAL_UPDATE_GEODATEN_TASK = "External.Update.Geodaten.Task";
	public static final String EXTERNAL_UPDATE_STORES_TASK = "External.Update.Stores.Task";
	
	/**
	 * Local file names, each joined under the app-content directory from config with
	 * File.separator.
	 */
	private static final String STORES_DB_SQLITE3_ZIP = "stores_db.sqlite3.zip";
	private static final String GEODATEN_DB_SQLITE3_ZIP = "geodaten_db.sqlite3.zip";
	private static final String APP_CONTENT_VERSIONS_PLIST = "AppContentVersions.plist";

	@RootContext
	protected OKMApplication context;
	
	@Bean
	protected HornbachConfiguration config;
	
	@Override
	public ComplexTask createUpdateContentsTask() {
		// Download and parse share one local path, so the parse step reads exactly the file the
		// download wrote.
		OKMConfiguration configuration = context.getConfiguration();
		String url = configuration.getContentsPlistUrl();

		DownloadTask downloadTask = DownloadTask.createTask(context,
				url,
				configuration.getContentsPlistLocalPath(),
				configuration.getHttpAuthLogin(),
				configuration.getHttpAuthPassword());
		HornbachIssueMetaXmlHandler xmlHandler = new HornbachIssueMetaXmlHandler(context);
		ParseXmlTask parseTask = new ParseXmlTask(xmlHandler, configuration.getContentsPlistLocalPath());

		// The task is keyed by the plist URL, with no progress marks.
		return new ComplexTask(url, downloadTask, parseTask);
	}

	@Override
	public ComplexTask createDownloadPreviewIssueTask(IssueMeta issueMeta) {
		return createDownloadTask(issueMeta, issueMeta.getPreviewZipUrl());
	}

	@Override
	public ComplexTask createDownloadFullIssueTask(IssueMeta issueMeta) {
		return createDownloadTask(issueMeta, issueMeta.getFullZipUrl());
	}

	/**
	 * Shared by the preview and full builders; only the zip URL differs, so both chains carry the
	 * same task id, issueMeta.getExternalId().
	 */
	private ComplexTask createDownloadTask(IssueMeta issueMeta, String zipUrl) {
		OKMConfiguration configuration = context.getConfiguration();
		String localZipPath = configuration.getIssueDownloadPath(zipUrl);
		DownloadTask downloadTask = DownloadTask.createTask(context,
				zipUrl,
				localZipPath,
				configuration.getHttpAuthLogin(),
				configuration.getHttpAuthPassword());

		// The last argument is passed as true in every UnzipTask built in this file.
		UnzipTask unzipTask =
				new UnzipTask(localZipPath,
						configuration.getIssueUnzipPath(issueMeta),
						true);


		IssueSettingsXmlHandler issueSettingsXmlHandler = new IssueSettingsXmlHandler(context);
		// The parse paths are derived from the same issueMeta as the unzip target, which is why
		// they come after download and unzip in the chain below.
		ParseXmlTask parseIssueSettingsTask = new ParseXmlTask(issueSettingsXmlHandler, configuration.getIssueSettingsPlistPath(issueMeta));

		// The cast requires issueMeta to be a HornbachIssueMeta; any other IssueMeta subtype
		// throws ClassCastException here, before any task exists.
		HornbachIssueXmlHandler issueHandler = new HornbachIssueXmlHandler(context, (HornbachIssueMeta)issueMeta);
		ParseXmlTask issueParseTask = new ParseXmlTask(issueHandler, configuration.getIssuePlistPath(issueMeta));

		ProgressRunnable[] runnables = new ProgressRunnable[]{
				downloadTask,
				unzipTask,
				parseIssueSettingsTask,
				issueParseTask
		};
		// One mark for each runnable, in the same order. 0.99 sits beside the download, and the
		// unzip and two parses share the last hundredth up to 1.0. Keep both arrays the same
		// length when adding a step.
		float[] progresses = new float[]{0.99f, 0.991f, 0.992f, 1.0f};
		return new ComplexTask(issueMeta.getExternalId(), runnables, progresses);

	}
	
	@Override
	public ComplexTask createUpdateDatabaseTask() {
		// For example, with a local path of "/x", this yields "/x" + separator +
		// "AppContentVersions.plist". CheckDBUpdateTask reads that same path after the download.
		String pathPlist = config.getAppContentVersionPlistLocalPath() + File.separator + APP_CONTENT_VERSIONS_PLIST;
		// Unlike the issue chains, the URL and credentials come from HornbachConfiguration, not
		// from context.getConfiguration().
		DownloadTask downloadTask = DownloadTask.createTask(context,
				config.getAppServerBaseURLInfoPlistKey(),
				pathPlist,
				config.getContentServerUsernameInfoPlistKey(),
				config.getContentServerPasswordInfoPlistKey());

		CheckDBUpdateTask checkTask = new CheckDBUpdateTask(pathPlist);
		
		ProgressRunnable[] runnables = new ProgressRunnable[]{
				downloadTask,
				checkTask
		};
		
		float[] progresses = new float[]{0.5f, 1.0f};
		return new ComplexTask(EXTERNAL_UPDATE_MAIN_TASK, runnables, progresses);
	}

	@Override
	public ComplexTask updateStoresDB() {
		// The zip is stored in the app-content directory and then unpacked into the stores
		// database directory.
		String zipFile = config.getAppContentVersionPlistLocalPath() + File.separator + STORES_DB_SQLITE3_ZIP;
		DownloadTask downloadTask = DownloadTask.createTask(context,
				config.getContentServerStoresDB(),
				zipFile,
				config.getContentServerUsernameInfoPlistKey(),
				config.getContentServerPasswordInfoPlistKey());

		// The target directory is created when the task is built, not when it runs, so it exists
		// before the unzip step starts.
		File dirDB = new File(StoresDatabaseHelper.DATABASE_PATH);
		if (!dirDB.exists()) {
			dirDB.mkdirs();
		}
		
		UnzipTask unzipTask =
				new UnzipTask(zipFile,
						StoresDatabaseHelper.DATABASE_PATH,
						true);
		
		ProgressRunnable[] runnables = new ProgressRunnable[]{
				downloadTask,
				unzipTask
		};
		
		float[] progresses = new float[]{0.5f, 1.0f};
		return new ComplexTask(EXTERNAL_UPDATE_STORES_TASK, runnables, progresses);
	}

	@Override
	public ComplexTask updateGeodatenDB() {
		// Mirrors updateStoresDB, but uses the geodata zip name, URL and database directory.
		String localZipPath = config.getAppContentVersionPlistLocalPath() + File.separator +
				GEODATEN_DB_SQLITE3_ZIP;
		DownloadTask downloadTask = DownloadTask.createTask(context,
				config.getContentServerGeodatenDB(),
				localZipPath,
				config.getContentServerUsernameInfoPlistKey(),
				config.getContentServerPasswordInfoPlistKey());
		
		File dirDB = new File(LocationDatabaseHelper.DATABASE_PATH);
		if (!dirDB.exists()) {
			dirDB.mkdirs();
		}
		
		UnzipTask unzipTask =
				new UnzipTask(localZipPath,
						LocationDatabaseHelper.DATABASE_PATH,
						true);
		
		ProgressRunnable[] runnables = new ProgressRunnable[]{
				downloadTask,
				unzipTask
		};
		
		float[] progresses = new float[]{0.5f, 1.0f};
		return new ComplexTask(EXTERNAL_UPDATE_GEODATEN_TASK, runnables, progresses);
	}


	/**
	 * Creates a new {@link by.alretia.android.common.worker.ComplexTask} instance,
	 * which downloads the updates-plist and parses it with an {@link UpdatesXmlHandler}.
	 *
	 * @return a {@link by.alretia.android.common.worker.ComplexTask} object instance,
	 * which must execute this work
	 */
	@Override
	public ComplexTask createUpdateCatalogTask() {
		OKMConfiguration configuration = context.getConfiguration();
		// Both casts require the application's configuration to implement ExtendedConfiguration;
		// otherwise a ClassCastException is thrown before any task is made.
		String updatesPlistUrl = ((ExtendedConfiguration)configuration).getUpdatesPlistUrl();
		String localSavePath = ((ExtendedConfiguration)configuration).getUpdatesPlistLocalPath();

		DownloadTask downloadTask = DownloadTask.createTask(context,
				updatesPlistUrl,
				localSavePath,
				configuration.getHttpAuthLogin(),
				configuration.getHttpAuthPassword());

		UpdatesXmlHandler updateXmlHandler = new UpdatesXmlHandler();
		ParseXmlTask parseXmlTask = new ParseXmlTask(updateXmlHandler, localSavePath);

        ProgressRunnable[] runnables = new ProgressRunnable[]{
                downloadTask,
                parseXmlTask
        };

		// No progress marks are passed here, unlike the other chains.
		return new ComplexTask(updatesPlistUrl, runnables);
	}
}
