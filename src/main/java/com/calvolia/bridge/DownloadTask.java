/*
 * Script-visible record of one download: the download side fills its fields through the setters,
 * and scripts read them back through the ids in dispatch. start hands the task to the shared
 * download manager, choosing fresh or resumed mode from the current state, and abort asks the same
 * manager to stop it. state and resumable survive reset, while the size, url, path and type are
 * cleared each time start proceeds.
 */
package com.calvolia.bridge;

public class DownloadTask extends com.script.engine.core.ScriptObject {

	
	/**
	 * Ids 410001 to 410006 only report stored field values, and 410007 is the single action.
	 */
	public static final com.script.engine.core.ScriptObject functions=new com.script.engine.core.ScriptObject(  com.script.engine.core.ScriptObject.OBJECT_PROTOTYPE)
			.define("fileSize", 410001, -1)
			.define("downloadedSize", 410002, -1)
			.define("state", 410003, -1)
			.define("url", 410004, -1)
			.define("filePath", 410005, -1)
			.define("fileType", 410006, -1)
			.define("abort", 410007, 0);
	
	private long fileSize;
	private long downloadedSize;
	private int state;
	private String url;
	private String filePath;
	private String fileType;
	private boolean resumable;
	
	
	public DownloadTask(){
		super(functions);
	}
	
	/**
	 * 重置下载实例
	 */
	private void reset(){
		fileSize=0;
		downloadedSize=0;	
		url=null;
		filePath=null;
		fileType=null;
	}
	
	public String getUrl() {
		return url;
	}

	public void setState(int state) {
		this.state = state;
	}


	@Override
	public void dispatch(int id, com.script.engine.core.ScriptArray p, int base, int nargs) {
        switch (id) {
        case 410001:
        	p.set(base, fileSize);
            break;
        case 410002:
        	p.set(base, downloadedSize);
            break;
        case 410003:
        	p.set(base, state);
            break;
        case 410004:
        	p.set(base, url);
            break;
        case 410005:
        	p.set(base, filePath);
            break;	
        case 410006:
        	p.set(base, fileType);
            break;	
        case 410007:
        	// Abort goes through the shared download manager, which receives this task object
        	// itself.
        	com.calvolia.download.DownloadCenter.getInstance().manager.stopTask(this);
        	break;
        default:
            super.dispatch(id, p, base, nargs);
            break;
        }
    }
	

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setUrl(String url) {
		// A null url leaves the previous value, so only reset can clear it.
		if(url!=null){
			this.url = url;
			
		}
		
	}
	

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setFilePath(String filePath) {
		if(filePath!=null){
			this.filePath = filePath;
		}
	}

	public boolean isResumable(){
		return resumable;
		
	}
	
	/**
	 * State -3 returns at once; state 2 resumes; any other state starts fresh. In both of the
	 * latter cases reset runs before the manager is asked.
	 */
	public void start(){
		boolean resume = false;
		// state -3 leaves the task untouched; state 2 hands it over in resume mode
		if(state==-3){
			
			return ;
		}else if(state==2){
			resume =true;
			
		}	
		reset();
	
		// With no manager, or when createTask returns null, the task is left cleared but not
		// started.
		if(com.calvolia.download.DownloadCenter.getInstance().manager!=null){
				com.calvolia.download.DownloadItem task =com.calvolia.download.DownloadCenter.getInstance().manager.createTask(resume,this);				
				if(task!=null){
					// The first flag is the inverse of resume: state 2 gives createTask(true,
					// this) and then startTask(false, false, task).
					com.calvolia.download.DownloadCenter.getInstance().manager.startTask(!resume,false,task);
				}
		}

		
		
	}

	public void setFileType(String fileType) {
		// A null type is ignored, as for url and filePath.
		if(fileType!=null){
			this.fileType = fileType;
		}
		
	}

	@Override
	public String toString() {
        return "[object DownloadTask]";
    }
	
}
