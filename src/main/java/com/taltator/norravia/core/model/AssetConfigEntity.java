/*
 * Describes a nested configuration tree: the root holds Regions, Regions holds one AreaBean per
 * area code, and each AreaBean holds a brand, per-store StoreBean entries, SDK URLs and an Ali
 * block with log and network-probe settings. All classes are plain holders with getters and
 * setters, and the only logic is getBrand's empty-string fallback. The static CURRENT_AREA is
 * process-wide state naming one area code, but no code here reads it. No call order is required,
 * but every object getter returns null until its setter has run, so deep chains need a null check
 * at each level.
 */
package com.taltator.norravia.core.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class AssetConfigEntity {

    /**
     * Each area code here matches one field of RegionsBean, so a code such as "Kr" pairs with
     * getKr(). That pairing is by convention only, since no lookup method maps a code to its
     * field.
     */
    public static final String ASSET_AREA_JP = "Jp";
    public static final String ASSET_AREA_EN = "En";
    public static final String ASSET_AREA_TW = "Tw";
    public static final String ASSET_AREA_KR = "Kr";
    public static final String ASSET_AREA_MN = "Mn";

    /**
     * Public, static and not final, so one value is shared by the whole process and any code can
     * reassign it. It starts as En. Nothing in this class reads it, so callers must pick the
     * matching AreaBean themselves.
     */
    public static String CURRENT_AREA = AssetConfigEntity.ASSET_AREA_EN;

    /**
     * Null until setRegions runs, so callers that chain getRegions().getEn() must check it first.
     */
    private RegionsBean Regions;

    public RegionsBean getRegions() {
        return Regions;
    }

    public void setRegions(RegionsBean Regions) {
        this.Regions = Regions;
    }


    /**
     * Holds one AreaBean per area code. An area with no entry stays null rather than an empty
     * AreaBean.
     */
    public static class RegionsBean {

        private AreaBean En;
        private AreaBean Jp;
        private AreaBean Kr;
        private AreaBean Mn;
        private AreaBean Tw;


        public AreaBean getEn() {
            return En;
        }


        public void setEn(AreaBean En) {
            this.En = En;
        }

        public AreaBean getJp() {
            return Jp;
        }

        public void setJp(AreaBean Jp) {
            this.Jp = Jp;
        }

        public AreaBean getKr() {
            return Kr;
        }

        public void setKr(AreaBean Kr) {
            this.Kr = Kr;
        }

        public AreaBean getMn() {
            return Mn;
        }

        public void setMn(AreaBean Mn) {
            this.Mn = Mn;
        }

        public AreaBean getTw() {
            return Tw;
        }

        public void setTw(AreaBean Tw) {
            this.Tw = Tw;
        }

        /**
         * Settings for one area: a brand string, per-store settings, SDK endpoints and identifier,
         * and the Ali block. Field declarations are spread between the accessors, which Java
         * allows because methods may use fields declared later in the class.
         */
        public static class AreaBean {
            private String Brand;
            private StoreBean GooglePlay;
            private StoreBean Amazon;
            private StoreBean Samsung;
            private StoreBean OneStore;
            /**
             * The field shares its name with the nested type Ali. Java keeps type names and
             * variable names apart, so the getter's return type still resolves to the class.
             */
            private Ali Ali;

            public StoreBean getOneStore() {
                return OneStore;
            }

            public void setOneStore(StoreBean oneStore) {
                OneStore = oneStore;
            }

            /**
             * TextUtils.isEmpty is true for both null and a zero-length string, so this getter
             * never returns null. Every other getter in this tree can return null.
             */
            public String getBrand() {
                if (TextUtils.isEmpty(Brand)){
                    return "";
                }
                return Brand;
            }

            public void setBrand(String brand) {
                Brand = brand;
            }
            public StoreBean getAmazon() {
                return Amazon;
            }

            public void setAmazon(StoreBean amazon) {
                Amazon = amazon;
            }

            public StoreBean getSamsung() {
                return Samsung;
            }

            public void setSamsung(StoreBean samsung) {
                Samsung = samsung;
            }

            public StoreBean getGooglePlay() {
                return GooglePlay;
            }

            public void setGooglePlay(StoreBean GooglePlay) {
                this.GooglePlay = GooglePlay;
            }

            public Ali getAli() {
                return Ali;
            }

            public void setAli(Ali ali) {
                this.Ali = ali;
            }

            /**
             * Per-store settings. The same shape serves GooglePlay, Amazon, Samsung and OneStore,
             * so each store carries its own help, Aihelp and social keys.
             */
            public static class StoreBean {

                private String Aihelp_Appid;
                private String Aihelp_Api_Key;
                private String Aihelp_Domain;
                /**
                 * Kept as an int rather than a boolean, so it is 0 when never set. Which values
                 * turn the feature on is decided by the code that reads it.
                 */
                private int Aihelp_Enable;
                private String Help_Email;
                private String Help_Page_Url;
                private String FB_AppId;
                private String TW_Key;

                public String getFB_AppId() {
                    return FB_AppId;
                }

                public void setFB_AppId(String FB_AppId) {
                    this.FB_AppId = FB_AppId;
                }

                public String getTW_Key() {
                    return TW_Key;
                }

                public void setTW_Key(String TW_Key) {
                    this.TW_Key = TW_Key;
                }

                public String getAihelp_Appid() {
                    return Aihelp_Appid;
                }

                public void setAihelp_Appid(String Aihelp_Appid) {
                    this.Aihelp_Appid = Aihelp_Appid;
                }

                public String getAihelp_Api_Key() {
                    return Aihelp_Api_Key;
                }

                public void setAihelp_Api_Key(String Aihelp_Api_Key) {
                    this.Aihelp_Api_Key = Aihelp_Api_Key;
                }

                public String getAihelp_Domain() {
                    return Aihelp_Domain;
                }

                public void setAihelp_Domain(String Aihelp_Domain) {
                    this.Aihelp_Domain = Aihelp_Domain;
                }

                public int getAihelp_Enable() {
                    return Aihelp_Enable;
                }

                public void setAihelp_Enable(int Aihelp_Enable) {
                    this.Aihelp_Enable = Aihelp_Enable;
                }

                public String getHelp_Email() {
                    return Help_Email;
                }

                public void setHelp_Email(String Help_Email) {
                    this.Help_Email = Help_Email;
                }

                public String getHelp_Page_Url() {
                    return Help_Page_Url;
                }

                public void setHelp_Page_Url(String Help_Page_Url) {
                    this.Help_Page_Url = Help_Page_Url;
                }

            }

            /**
             * Area is a plain string with no tie to CURRENT_AREA or the ASSET_AREA constants in
             * this code.
             */
            public String getArea() {
                return Area;
            }

            public void setArea(String area) {
                Area = area;
            }

            private String Area;

            public String getSdk_Url() {
                return Sdk_Url;
            }

            public void setSdk_Url(String sdk_Url) {
                Sdk_Url = sdk_Url;
            }

            /**
             * The accessors say LB while the backing field is Sdk_Url_Lb. Code that binds by field
             * name uses Sdk_Url_Lb, and code that binds by accessor name uses the LB spelling.
             */
            public String getSdk_Url_LB() {
                return Sdk_Url_Lb;
            }

            public void setSdk_Url_LB(String sdk_Url) {
                Sdk_Url_Lb = sdk_Url;
            }

            public String getSdk_Pid() {
                return Sdk_Pid;
            }

            public void setSdk_Pid(String sdk_Pid) {
                Sdk_Pid = sdk_Pid;
            }
            private String Sdk_Url;

            /**
             * Push_Sdk_Url is a separate endpoint from Sdk_Url and Sdk_Url_Lb. None of the three
             * falls back to another when null.
             */
            public String getPush_Sdk_Url() {
                return Push_Sdk_Url;
            }

            public void setPush_Sdk_Url(String push_Sdk_Url) {
                Push_Sdk_Url = push_Sdk_Url;
            }

            private String Push_Sdk_Url;
            private String Sdk_Pid;
            private String Sdk_Url_Lb;

            /**
             * Groups the Log settings, the Internet_Detection settings and three int switches.
             * Each switch reads 0 until its setter runs.
             */
            public static class Ali {
                //日志/SLS
                private Log Log;

                public Log getLog() {
                    return Log;
                }

                public void setLog(Log Log) {
                    this.Log = Log;
                }
                /**
                 * Connection values for the log service: endpoint, project, logstore and a key id
                 * and secret pair. All are plain strings with no checks.
                 */
                public static class Log {
                    private String Endpoint;
                    private String Project;
                    private String Access_Key_Id;
                    private String Logstore;
                    private String Access_Key_Secret;

                    public String getEndpoint() {
                        return Endpoint;
                    }

                    public void setEndpoint(String endpoint) {
                        Endpoint = endpoint;
                    }

                    public String getProject() {
                        return Project;
                    }

                    public void setProject(String project) {
                        Project = project;
                    }

                    public String getAccess_Key_Id() {
                        return Access_Key_Id;
                    }

                    public void setAccess_Key_Id(String access_Key_Id) {
                        Access_Key_Id = access_Key_Id;
                    }

                    public String getLogstore() {
                        return Logstore;
                    }

                    public void setLogstore(String logstore) {
                        Logstore = logstore;
                    }

                    public String getAccess_Key_Secret() {
                        return Access_Key_Secret;
                    }

                    public void setAccess_Key_Secret(String access_Key_Secret) {
                        Access_Key_Secret = access_Key_Secret;
                    }
                }

                //网络探测
                private InternetDetection Internet_Detection;

                public InternetDetection getInternet_Detection() {
                    return Internet_Detection;
                }

                public void setInternet_Detection(InternetDetection InternetDetection) {
                    this.Internet_Detection = InternetDetection;
                }

                /**
                 * Settings for network probing: Internet_Url, the Auto_Url target lists and the
                 * Init credentials. Each part is set on its own and may be null.
                 */
                public static class InternetDetection {
                    private String Internet_Url;

                    private AutoUrl Auto_Url;

                    private Init Init;

                    public AutoUrl getAuto_Url() {
                        return Auto_Url;
                    }

                    public void setAuto_Url(AutoUrl Auto_Url) {
                        this.Auto_Url = Auto_Url;
                    }

                    public Init getInit() {
                        return Init;
                    }

                    public void setInit(Init Init) {
                        this.Init = Init;
                    }

                    /**
                     * One list of target strings per probe kind (HTTP, DNS, PING, TCPPING, MTR).
                     * Getters hand back the live ArrayList, so a caller's edits change this
                     * object. A kind with no list stays null rather than empty.
                     */
                    public static class AutoUrl {
                        private ArrayList<String> HTTP;

                        private ArrayList<String> DNS;

                        private ArrayList<String> PING;

                        private ArrayList<String> TCPPING;

                        private ArrayList<String> MTR;

                        public ArrayList<String> getHTTP() {
                            return HTTP;
                        }

                        public void setHTTP(ArrayList<String> HTTP) {
                            this.HTTP = HTTP;
                        }

                        public ArrayList<String> getDNS() {
                            return DNS;
                        }

                        public void setDNS(ArrayList<String> DNS) {
                            this.DNS = DNS;
                        }

                        public ArrayList<String> getPING() {
                            return PING;
                        }

                        public void setPING(ArrayList<String> PING) {
                            this.PING = PING;
                        }

                        public ArrayList<String> getTCPPING() {
                            return TCPPING;
                        }

                        public void setTCPPING(ArrayList<String> TCPPING) {
                            this.TCPPING = TCPPING;
                        }

                        public ArrayList<String> getMTR() {
                            return MTR;
                        }

                        public void setMTR(ArrayList<String> MTR) {
                            this.MTR = MTR;
                        }
                    }

                    /**
                     * A credential set separate from Log's, with an extra Secret_Key. Nothing here
                     * copies values between the two, so each must be filled on its own.
                     */
                    public static class Init {
                        private String Access_Key_Id;
                        private String Access_Key_Secret;
                        private String Secret_Key;
                        private String Endpoint;
                        private String Project;
                        public String getAccess_Key_Id() {
                            return Access_Key_Id;
                        }

                        public void setAccess_Key_Id(String Access_Key_Id) {
                            this.Access_Key_Id = Access_Key_Id;
                        }

                        public String getAccess_Key_Secret() {
                            return Access_Key_Secret;
                        }

                        public void setAccess_Key_Secret(String Access_Key_Secret) {
                            this.Access_Key_Secret = Access_Key_Secret;
                        }


                        public String getSecret_Key() {
                            return Secret_Key;
                        }

                        public void setSecret_Key(String Secret_Key) {
                            this.Secret_Key = Secret_Key;
                        }

                        public String getEndpoint() {
                            return Endpoint;
                        }

                        public void setEndpoint(String Endpoint) {
                            this.Endpoint = Endpoint;
                        }

                        public String getProject() {
                            return Project;
                        }

                        public void setProject(String Project) {
                            this.Project = Project;
                        }

                    }

                    public String getInternet_Url() {
                        return Internet_Url;
                    }

                    public void setInternet_Url(String Internet_Url) {
                        this.Internet_Url = Internet_Url;
                    }
                }

                /**
                 * Declared after the nested classes but still fields of Ali. Like Log_Enable
                 * below, they default to 0.
                 */
                private int Auto_Detect_Enable;
                private int Manual_Detect_Enable;

                public int getAuto_Detect_Enable() {
                    return Auto_Detect_Enable;
                }

                public void setAuto_Detect_Enable(int auto_Detect_Enable) {
                    this.Auto_Detect_Enable = auto_Detect_Enable;
                }

                public int getManual_Detect_Enable() {
                    return Manual_Detect_Enable;
                }

                public void setManual_Detect_Enable(int manual_Detect_Enable) {
                    this.Manual_Detect_Enable = manual_Detect_Enable;
                }
                private int Log_Enable;

                public int getLog_Enable() {
                    return Log_Enable;
                }

                public void setLog_Enable(int log_Enable) {
                    Log_Enable = log_Enable;
                }
            }

        }

    }
}
