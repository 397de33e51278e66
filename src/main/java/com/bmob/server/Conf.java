/*
 * Shared constants for the Bmob server code: the two service keys read at start-up, integer codes
 * for resource types and modes, the column names used when reading and writing server records, and
 * two Intent action strings. Everything is a public static final field, so callers read them
 * directly and nothing is set at runtime. The string constants must match the column names on the
 * server exactly. Several distinct int constants share the same value, so a stored number can only
 * be told apart by the column it came from.
 */
package com.bmob.server;

public class Conf {
		//Bmob配置
		public final static String APP_KEY="YOUR_BMOB_APP_ID";
		/**
		 * APIKEY goes to Frontia.init and APP_KEY to Bmob.initialize in the application's
		 * onCreate, so both must hold real values before any service call works.
		 */
		public final static String APIKEY = "YOUR_FRONTIA_API_KEY";


        //在线资源类型
        public final static int  TYPE_GAME=1;           //游戏
        /**
         * The resource type codes run from TYPE_GAME = 1 up to TYPE_SAYSAY = 8 with no gaps, so a
         * new type would take 9 to stay distinct.
         */
        public final static int  TYPE_CHAT=2;           //聊天
        public final static int  TYPE_USER=3;           //用户
	    public final static int  TYPE_FEEDBACK=4;       //反馈
        public final static int  TYPE_COMMENT=5;        //评论
        public final static int  TYPE_CRASH=6;          //程序错误信息
        public final static int  TYPE_APP=7;            //应用更新
        public final static int  TYPE_SAYSAY=8;          //活动留言
		
		//服务器用户列字段
		public final static String UserUid="userId"; 						//用户Uid
		public final static String UserName="userName";						//用户昵称	
		/**
		 * The value is objectId, the identifier column Bmob gives every BmobObject, not a field
		 * this app defines.
		 */
		public final static String UserObjectId="objectId";					//用户对象Id
	    public final static String UserSign="userSign";						//用户签名
	    public final static String UserAlbum="userAlbum";					//相册
		public final static String UserHead="userHead";						//用户头像
		public final static String UserLogin="userLogin";					//最新更新时间
		/**
		 * The sign-in time and the consecutive sign-in count are kept in separate columns and are
		 * read and written together.
		 */
		public final static String UserQiandaoTime="userQiandaoTime";				//签到时间
		public final static String UserQiandaoCnt="userQiandaoCnt";		//连续签到计数
		
		//服务器游戏列字段
		public final static String GameName="gameName";						//游戏名称	
		public final static String Briefing="briefing";						//简介	
		public final static String PlayUrl="playUrl";						//安装包下载地址
		public final static String FeedBackTime="feedBackTime";				//留言时间
		public final static String FeedBack="feedBack";						//反馈
		public final static String PlayCount="playCount";					//下载计数
		public final static String HeadUrl="headUrl";						//游戏头像图标
		public final static String UpdateGameTime="updateGameTime";			//游戏插入时间
		public final static String APPKIND="appKind";						//游戏分类:动作，益智
		/**
		 * The state column's key is addState, which differs from the constant's name.
		 */
		public final static String APPSTATE="addState"; 					//游戏状态
		public final static String APPNAME="appName"; 				        //游戏app名
		public final static String PACKAGENAME="packName"; 									//游戏app包名
		public final static String APPCODE="appCode"; 						//游戏app版本号
        public final static String APPVERSION="appVersion"; 				//游戏版本名
        public final static String APPAD="appAd"; 							//广告类型
        public final static String APPTEST="appTest"; 						//是否发起测试
        public final static String APPGDT="appGDT"; 						//GDT测试
        public final static String APPGDTBANNER="appGDTBanner"; 			//GDTBanner测试
        
        public final static String OnlineMode="onlineMode"; 				//在线模式
        public final static String DataType="dataType";						//游戏存储模式
        public final static String FreeMode="freeMode"; 					//免费或者下载
        public final static String NewMode="newMode"; 						//是最新游戏还是旧游戏
        
        /**
         * NOTFREE and FREE are the values expected in the FreeMode column.
         */
        public final static int    NOTFREE=1; 								//收费游戏
        public final static int    FREE=2; 									//免费游戏
        /**
         * DELAYUSE and ISMONEY both equal FREE (2), so a comparison against any of the three
         * matches the same stored value.
         */
        public final static int    DELAYUSE=2; 								//下载后使用
        /**
         * ISNEW = 1 and ISOLD = 0 are the two values for the NewMode column.
         */
        public final static int    ISNEW=1; 								//最新
        public final static int    ISOLD=0; 								//非最新
        public final static int    ISMONEY=2; 								//付费
        

        //视频和音频库
        public final static String MEDIA_TYPE="mediaType";					//类型
        /**
         * The media key id is a separate column from the Bmob objectId used for users.
         */
        public final static String MEDIA_ID="id";							//ID
        public final static String MEDIA_NAME="mediaName";					//标题
        public final static String MEDIA_AUTHER="auther";					//作者
        public final static String MEDIA_DES="describe";					//描述
        public final static String MEDIA_CONTENT="contentUrl";				//内容
        public final static String MEDIA_PICURL="picUrl";					//图片链接信息
        public final static String MEDIA_LIKECNT="likeCnt";					//点赞数
        public final static String MEDIA_COMM="commCnt";					//评论数
        public final static String MEDIA_PLAYCNT="playCnt";					//收听数目
        public final static String MEDIA_STYLE="mediaStyle";				//类型
        public final static String MEDIA_STYLE_ID="mediaStyleId";			//ID
        public final static String MEDIA_CREATETIME="createTime";			//创建时间
        public final static String MEDIA_UPDATA="updateTime";				//更新时间
        
        //评论相关
        public final static String COMM_VID="comm_vid";						//评论视频ID
        public final static String COMM_UID="comm_uid";						//评论用户ID
        /**
         * COMM_CONTENT and NOVEL_CONTENT both map to the key content, so each is told apart only
         * by the table it is used on.
         */
        public final static String COMM_CONTENT="content";					//评论内容
        public final static String COMM_UPTIME="uploadTime";				//评论上传时间
        
        //网络小说相关
        public final static String NOVEL_ID="fromUrl";						//小说来源地址
        public final static String NOVEL_CONTENT="content";					//小说内容
        
        //服务器CrshLog表相关的字段
		public final static String Phone="phone";							//手机型号
		/**
		 * Phone and Os are columns of the crash log table, next to TYPE_CRASH.
		 */
		public final static String Os="os";									//系统版本号
		
		
		/**
		 * SHOWADD = 1 and HIDEADD = 2 are the two ad display states.
		 */
		public final static int SHOWADD = 1; 	//广告显示
		public final static int HIDEADD = 2; 	//广告隐藏
		
		/**
		 * ONLINE is 1 and DOWNLINE is 3, so the value 2 is neither mode.
		 */
		public final static int ONLINE=1; 		//是在线模式
		public final static int DOWNLINE=3; 	//是离线模式
		
		/**
		 * These are Intent action strings, and a receiver must register the identical string to
		 * get the broadcast.
		 */
		public final static String CHAT_ACTION="com.FensaNia.game.chat";		//聊天意图
		public final static String MEDIA_ACTION="com.FensaNia.media.music";	//音乐
}
